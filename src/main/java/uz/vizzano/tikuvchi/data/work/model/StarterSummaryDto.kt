/*
 * Holds today's earnings, quantity and order count, read from snake_case JSON keys.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each total defaults to zero when its key is absent.
 */
@Serializable
data class StarterSummaryDto(
    @SerialName("total_earned_today") val totalEarnedToday: Double = 0.0,
    @SerialName("total_quantity_today") val totalQuantityToday: Int = 0,
    @SerialName("orders_count") val ordersCount: Int = 0,
)
