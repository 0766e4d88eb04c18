package uz.vizzano.tikuvchi.domain.defect

/** A defect record with its penalties. */
data class Defect(
    val id: Int,
    val orderName: String,
    val imageUrl: String?,
    val workType: String?,
    val description: String?,
    val otkEmployee: String,
    val fixedByEmployee: String?,
    val date: String,
    val time: String,
    val isFixed: Boolean,
    val penalties: List<DefectPenalty>,
)
