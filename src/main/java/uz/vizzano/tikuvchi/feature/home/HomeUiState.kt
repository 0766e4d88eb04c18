package uz.vizzano.tikuvchi.feature.home

import uz.vizzano.tikuvchi.domain.work.WorkOrder

/**
 * Starts in the loading state with no orders. The list shown is [visibleOrders], the orders
 * filtered by [query].
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val totalEarnedToday: Double = 0.0,
    val orders: List<WorkOrder> = emptyList(),
    val query: String = "",
    val error: String? = null,
) {
    /**
     * Buyurtma nomi, submodel yoki ID bo'yicha qidiruv (katta-kichik harf farqsiz). A blank query
     * keeps every order.
     */
    val visibleOrders: List<WorkOrder>
        get() {
            val q = query.trim()
            if (q.isEmpty()) return orders
            return orders.filter { order ->
                order.name.contains(q, ignoreCase = true) ||
                    order.submodelName?.contains(q, ignoreCase = true) == true ||
                    order.orderId.toString().contains(q)
            }
        }

    /** Ishchiga hech qanday buyurtma biriktirilmagan. */
    val isEmpty: Boolean
        get() = orders.isEmpty()

    /** Buyurtmalar bor, lekin qidiruvga hech biri mos kelmadi. */
    val isSearchEmpty: Boolean
        get() = orders.isNotEmpty() && visibleOrders.isEmpty()
}
