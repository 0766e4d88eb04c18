/*
 * Renders one rating row by index: it looks up the entry, decides whether the row belongs to the
 * current employee, builds click handlers bound to that entry, and passes everything to
 * RatingRowCard. The row shows as expanded when its employeeId equals state.expandedEmployeeId.
 */
package uz.vizzano.tikuvchi.feature.rating

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import uz.vizzano.tikuvchi.domain.rating.RatingEntry

class RatingItemContent(
    private val items: List<RatingEntry>,
    private val currentEmployeeId: Int?,
    private val state: RatingUiState,
    private val onToggleExpand: (Int) -> Unit,
    private val onProfileOpen: (RatingEntry) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val entry = items[index]
        // A null currentEmployeeId means no row is marked as the current user.
        val isCurrent = currentEmployeeId != null && entry.employeeId == currentEmployeeId
        // Callbacks are remembered per entry so the row keeps stable instances across recompositions
        val toggleExpand = remember(onToggleExpand, entry) { ToggleExpandAction(onToggleExpand, entry) }
        // Uses the same keying as toggleExpand, so a new handler is built only when the callback
        // or the entry changes.
        val openProfile = remember(onProfileOpen, entry) { ProfileOpenAction(onProfileOpen, entry) }
        RatingRowCard(
            entry = entry,
            isCurrentUser = isCurrent,
            isExpanded = state.expandedEmployeeId == entry.employeeId,
            onToggleExpand = toggleExpand,
            onProfileOpen = openProfile,
        )
    }
}
