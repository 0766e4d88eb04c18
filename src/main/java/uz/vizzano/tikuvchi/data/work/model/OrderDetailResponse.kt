/*
 * Decoded order-detail reply, where every field defaults to null, so JSON missing any key still
 * decodes.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderDetailResponse(
    val date: String? = null,
    @SerialName("employee_id") val employeeId: Int? = null,
    val data: OrderDetailDto? = null
)
