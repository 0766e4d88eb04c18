/*
 * Binds one RatingEntry to a profile-opening callback, producing a no-argument handler that
 * forwards that entry.
 */
package uz.vizzano.tikuvchi.feature.rating

import uz.vizzano.tikuvchi.domain.rating.RatingEntry

internal class ProfileOpenAction(
    private val onProfileOpen: (RatingEntry) -> Unit,
    private val entry: RatingEntry,
) : () -> Unit {
    override fun invoke() {
        onProfileOpen(entry)
    }
}
