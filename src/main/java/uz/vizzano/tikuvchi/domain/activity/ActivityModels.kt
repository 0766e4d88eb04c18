package uz.vizzano.tikuvchi.domain.activity

/**
 * Pure helpers for activity-tracking math.
 */

private const val CaloriesPerKmPerKg = 0.9
private const val CaloriesPerStep = 0.04

/**
 * Calories burned, estimated from [distanceKm] and [weight] when a weight is
 * known and some distance was walked, otherwise from [steps] alone.
 */
fun caloriesFor(steps: Int, distanceKm: Double, weight: BodyWeight?): Int {
    if (weight != null && distanceKm > 0.0) {
        // Example: 2.0 km at 70 kg gives 126; toInt drops the fraction.
        return (distanceKm * weight.kg * CaloriesPerKmPerKg).toInt()
    }
    // Example: 5000 steps give 200, used when weight is null or distance is zero.
    return (steps * CaloriesPerStep).toInt()
}
