/*
 * Decoding models for the monthly activity answer. Every field except a day's date has a default,
 * so absent keys decode as zero or an empty list.
 */
package uz.vizzano.tikuvchi.data.device.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** GET activity javobi: oy jami va kunlar. */
@Serializable
data class ActivityResponse(
    val steps: Int = 0,
    @SerialName("distance_km") val distanceKm: Double = 0.0,
    val days: List<ActivityDayDto> = emptyList(),
)

@Serializable
data class ActivityDayDto(
    val date: String,
    val steps: Int = 0,
    @SerialName("distance_km") val distanceKm: Double = 0.0,
    @SerialName("points_count") val pointsCount: Int = 0,
)
