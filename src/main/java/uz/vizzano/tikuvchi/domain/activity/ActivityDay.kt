/*
 * Holds one date's totals of steps, distance and recorded points.
 */
package uz.vizzano.tikuvchi.domain.activity

data class ActivityDay(
    val date: String,
    val steps: Int,
    val distanceKm: Double,
    val pointsCount: Int,
)
