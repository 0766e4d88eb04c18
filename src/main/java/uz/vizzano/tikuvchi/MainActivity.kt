package uz.vizzano.tikuvchi

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.core.push.PushType
import uz.vizzano.tikuvchi.core.push.RequestNotificationPermission
import uz.vizzano.tikuvchi.core.tracking.RequestTrackingPermission
import uz.vizzano.tikuvchi.feature.auth.LoginRoute
import uz.vizzano.tikuvchi.feature.main.MainScaffold
import uz.vizzano.tikuvchi.feature.main.MainTab
import uz.vizzano.tikuvchi.feature.main.SessionState
import uz.vizzano.tikuvchi.feature.main.SessionViewModel

/** Maps the push type carried by a notification intent to the tab it should open. */
private fun Intent?.toTargetTab(): MainTab? = when (PushType.from(this?.getStringExtra("push_type"))) {
    PushType.QcFail -> MainTab.Defects
    PushType.ChatMessage, PushType.ChatReaction -> MainTab.Chat
    // Any push type that maps to Unknown opens no particular tab.
    PushType.Unknown -> null
}

@Composable
private fun AppRoot(
    onSessionChecked: () -> Unit,
    initialTab: MainTab?,
    onTabConsumed: () -> Unit,
    viewModel: SessionViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes are picked up on
    // return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    when (val s = state) {
        SessionState.Checking -> Unit // nothing is drawn while the session is checked
        SessionState.LoggedOut -> {
            // Runs on every recomposition in this branch and the LoggedIn one, so the callback
            // must tolerate repeated calls.
            onSessionChecked()
            LoginRoute(onLoggedIn = viewModel::onLoggedIn)
        }
        is SessionState.LoggedIn -> {
            onSessionChecked()
            // Both permission requests run only after sign-in, never on the login screen.
            RequestNotificationPermission()
            RequestTrackingPermission()
            // Keyed by user id so a different user gets a fresh scaffold.
            key(s.user.id) {
                MainScaffold(user = s.user, initialTab = initialTab, onTabConsumed = onTabConsumed, onLogout = viewModel::onLogout)
            }
        }
    }
}
