package uz.vizzano.tikuvchi.domain.work

/**
 * Bitta buyurtma bo'yicha shaxsiy ko'rinish: buyurtma nomi, modeli, umumiy soni,
 * bajarish holati va shu buyurtmadagi item'lar.
 */
data class OrderDetail(
    val orderId: Int,
    val orderName: String,
    val modelName: String?,
    val quantity: Int,
    val status: OrderStatus,
    val statusRawCode: String?,
    val todayEarned: Double,
    /** Bitta buyurtmada bir nechta item bo'lishi mumkin. */
    val items: List<WorkItem>,
) {
    /**
     * Tarix bloki uchun: bir xil sanadagi YOZUVLAR bitta kunga jamlanadi, kunlar
     * va har kundagi yozuvlar yangisidan eskisiga tartiblanadi.
     */
    val historyDays: List<HistoryDay>
        get() = items
            .flatMap { item -> item.ownLogs.map { item to it } }
            .groupBy { (_, log) -> log.date }
            .map { (date, entries) ->
                HistoryDay(
                    date,
                    entries.sumOf { (_, log) -> log.amountEarned },
                    entries.map { (item, log) -> HistoryEntry(item, log) }
                        .sortedByDescending { it.log.createdAt },
                )
            }
            .sortedByDescending { it.date }

    /**
     * Sums every own log of every item, so it equals the total of all historyDays amounts. For
     * example, logs of 1500.0 and 2500.0 give 4000.0, and no items give 0.0. It is recomputed on
     * every read.
     */
    val historyTotalEarned: Double
        get() = items.sumOf { item -> item.ownLogs.sumOf { log -> log.amountEarned } }
}
