/*
 * Holds one order decoded from snake_case JSON keys, with model and submodel references, today's
 * earnings and quantity, and per-size quantities.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but orderId has a default, so JSON lacking those keys still decodes as null, zero or
 * an empty list, while a missing order_id fails decoding.
 */
@Serializable
data class StarterOrderDto(
    @SerialName("order_id") val orderId: Int,
    @SerialName("order_name") val orderName: String? = null,
    @SerialName("order_status") val orderStatus: String? = null,
    @SerialName("order_quantity") val orderQuantity: Int = 0,
    @SerialName("order_model") val orderModel: NamedRefDto? = null,
    @SerialName("order_submodel") val orderSubmodel: NamedRefDto? = null,
    @SerialName("today_earned") val todayEarned: Double = 0.0,
    @SerialName("today_quantity") val todayQuantity: Int = 0,
    @SerialName("order_sizes_total_quantity") val orderSizesTotalQuantity: Int = 0,
    @SerialName("order_sizes") val orderSizes: List<OrderSizeDto> = emptyList(),
)
