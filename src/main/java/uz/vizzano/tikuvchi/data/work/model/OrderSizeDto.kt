/*
 * One size and colour entry with its quantity, where decoding fails without id, and a missing
 * quantity decodes as 0.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderSizeDto(
    val id: Int,
    @SerialName("size_name") val sizeName: String? = null,
    @SerialName("color_name") val colorName: String? = null,
    val quantity: Int = 0
)
