package uz.vizzano.tikuvchi.domain.work

/** Tarixdagi bitta kun: shu sanadagi yozuvlar va ularning jami daromadi. */
data class HistoryDay(
    val date: String,
    val totalEarned: Double,
    val entries: List<HistoryEntry>,
)
