package uz.vizzano.tikuvchi.domain.defect

/** A penalty line on a defect. */
data class DefectPenalty(
    val employeeName: String,
    val amount: Double,
    val kind: PenaltyKind,
)
