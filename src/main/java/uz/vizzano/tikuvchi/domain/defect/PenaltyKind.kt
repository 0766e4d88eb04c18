package uz.vizzano.tikuvchi.domain.defect

/**
 * Jarima turi. Kod bo'yicha aniqlanadi: `paid` → [Paid], boshqa qiymat yoki `null` → [Penalty].
 */
enum class PenaltyKind(val code: String, val label: String) {
    Penalty("penalty", "Jarima"),
    Paid("paid", "To'langan"),
    ;

    companion object {
        fun fromCode(code: String?): PenaltyKind = entries.firstOrNull { it.code == code } ?: Penalty
    }
}
