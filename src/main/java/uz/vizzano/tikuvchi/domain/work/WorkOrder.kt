package uz.vizzano.tikuvchi.domain.work

/** A seamstress-assigned order row. */
data class WorkOrder(
    val orderId: Int,
    val name: String,
    val submodelName: String?,
    val quantity: Int,
    val status: OrderStatus,
    /** Raw backend code; shown when the status is unknown. */
    val statusRawCode: String?,
    val todayEarned: Double,
    val todayQuantity: Int,
) {
    /** Display label: known statuses use their label; unknown ones show the raw code. */
    val statusLabel: String
        get() = if (status == OrderStatus.Unknown) statusRawCode.orEmpty() else status.label
}
