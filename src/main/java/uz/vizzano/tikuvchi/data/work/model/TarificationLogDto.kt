/*
 * Holds one tarification log entry decoded from JSON, mapping snake_case keys to camelCase
 * properties.
 */
package uz.vizzano.tikuvchi.data.work.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; missing fields fall back to null or zero.
 */
@Serializable
data class TarificationLogDto(
    val id: Int,
    @SerialName("employee_id") val employeeId: Int? = null,
    val date: String? = null,
    val quantity: Int = 0,
    @SerialName("amount_earned") val amountEarned: Double = 0.0,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("time_id") val timeId: Int? = null,
)
