/*
 * Models a serialized payload holding a date, an employee id, a summary and an order list.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null, a zeroed summary or an empty list.
 */
@Serializable
data class StarterResponse(
    val date: String? = null,
    @SerialName("employee_id") val employeeId: Int? = null,
    val summary: StarterSummaryDto = StarterSummaryDto(),
    val data: List<StarterOrderDto> = emptyList(),
)
