/*
 * Maps one order's JSON detail onto Kotlin properties through kotlinx serialization, renaming
 * snake_case keys with SerialName. Only orderId is required; a missing key for any other property
 * falls back to its null, zero or empty-list default.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because submodels carries no SerialName, its JSON key must be exactly "submodels".
 */
@Serializable
data class OrderDetailDto(
    @SerialName("order_id") val orderId: Int,
    @SerialName("order_name") val orderName: String? = null,
    @SerialName("order_status") val orderStatus: String? = null,
    @SerialName("order_quantity") val orderQuantity: Int = 0,
    @SerialName("order_model") val orderModel: NamedRefDto? = null,
    @SerialName("today_earned") val todayEarned: Double = 0.0,
    @SerialName("today_quantity") val todayQuantity: Int = 0,
    @SerialName("order_sizes_total_quantity") val orderSizesTotalQuantity: Int = 0,
    val submodels: List<SubmodelDto> = emptyList(),
)
