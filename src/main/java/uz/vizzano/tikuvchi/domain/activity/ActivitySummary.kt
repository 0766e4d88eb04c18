/*
 * Aggregates step and distance totals with a per-day breakdown.
 */
package uz.vizzano.tikuvchi.domain.activity

data class ActivitySummary(
    val steps: Int,
    val distanceKm: Double,
    val days: List<ActivityDay>,
) {
    val activeDays: Int get() = days.count { it.steps > 0 }
    /**
     * Integer division: 10000 steps over 3 active days gives 3333, and zero active days gives 0.
     */
    val averageSteps: Int get() = if (activeDays == 0) 0 else steps / activeDays
}
