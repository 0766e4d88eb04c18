package uz.vizzano.tikuvchi.data.rating.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * rank and employee_id must be present; absent totals decode as zero.
 */
@Serializable
data class RatingEntryDto(
    val rank: Int,
    @SerialName("employee_id") val employeeId: Int,
    val name: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val quantity: Int = 0,
    val earned: Double = 0.0,
)
