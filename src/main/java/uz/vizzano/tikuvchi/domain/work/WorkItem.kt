package uz.vizzano.tikuvchi.domain.work

/** A tarification item the worker may log for a date. */
data class WorkItem(
    val tarificationId: Int,
    val name: String,
    val code: String?,
    val categoryName: String?,
    val submodelName: String?,
    /** Worker's unit earn price */
    val unitPrice: Double,
    /** Quantity logged for the day */
    val todayQuantity: Int,
    /** Amount earned for the day */
    val todayEarned: Double,
    val ownLogs: List<WorkLog>,
) {
    /** The first log for [today], if any. */
    fun todayLog(today: String): WorkLog? = ownLogs.firstOrNull { it.date == today }
}
