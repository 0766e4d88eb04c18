package uz.vizzano.tikuvchi.feature.rating

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.feature.chat.ContactProfileScreen

/**
 * Route — DI (ViewModel) + state'ni [RatingScreen]ga uzatadi; xodim profili ochiq bo'lsa
 * [ContactProfileScreen] ustida ko'rsatiladi.
 *
 * [employeeId] — joriy xodim (uning qatori ajratib ko'rsatiladi).
 * [onDetailOpenChange] — profil ochilganda true (pastki nav yashirinadi), yopilganda false.
 */
@Composable
fun RatingRoute(
    employeeId: Int?,
    onDetailOpenChange: (Boolean) -> Unit,
    model: RatingViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    // The tab leaves composition when another one is chosen, so this reloads on the way back.
    LaunchedEffect(model) { model.start() }
    val profileOpen = state.profile != null
    // Keyed on the flag, so the scaffold hears only the open/close changes.
    LaunchedEffect(profileOpen) { onDetailOpenChange(profileOpen) }
    Box(modifier = Modifier.fillMaxSize()) {
        RatingScreen(
            state = state,
            currentEmployeeId = employeeId,
            onDateSelect = model::onDateSelect,
            onRetry = model::onRetry,
            onToggleExpand = model::onToggleExpand,
            onProfileOpen = model::onProfileOpen,
        )
        // Drawn last, so the profile slides in above the list. Its own BackHandler closes it.
        ContactProfileScreen(
            profile = state.profile,
            onDismiss = model::onProfileDismiss,
            isLoading = state.isProfileLoading,
        )
    }
}
