package uz.vizzano.tikuvchi.feature.rating

import uz.vizzano.tikuvchi.domain.rating.RatingEntry

/**
 * Click callback that toggles the expanded state of the given entry's row.
 */
internal class ToggleExpandAction(
    private val onToggleExpand: (Int) -> Unit,
    private val entry: RatingEntry,
) : () -> Unit {
    override fun invoke() {
        // Sends only the id, because the expanded row is found by comparing employeeId.
        onToggleExpand(entry.employeeId)
    }
}
