package uz.vizzano.tikuvchi.domain.work

/** Ishchining bir kunlik ishi: kunlik jami va unga biriktirilgan buyurtmalar. */
data class DailyWork(
    /** The day the server answered for; null when it sent none. */
    val date: String?,
    val totalEarnedToday: Double,
    val totalQuantityToday: Int,
    val orders: List<WorkOrder>,
)
