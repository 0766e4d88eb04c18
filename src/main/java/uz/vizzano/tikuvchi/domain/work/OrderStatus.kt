package uz.vizzano.tikuvchi.domain.work

/**
 * Buyurtmaning o'rta jarayoni. Kod bo'yicha aniqlanadi:
 * `pending` → Kroydan chiqqan, `tailoring` → Patokda tikilmoqda,
 * boshqa qiymat yoki `null` → `Unknown`.
 */
enum class OrderStatus(val code: String, val label: String) {
    Pending("pending", "Kroydan chiqqan"),
    Tailoring("tailoring", "Patokda tikilmoqda"),
    Unknown("", ""),
    ;

    companion object {
        /**
         * Unknown never matches by code. Anything but pending or tailoring, null included, falls
         * back to it.
         */
        fun fromCode(code: String?): OrderStatus =
            entries.firstOrNull { it.code == code && it != Unknown } ?: Unknown
    }
}
