package uz.vizzano.tikuvchi

import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import dagger.hilt.android.AndroidEntryPoint
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.core.push.PushType
import uz.vizzano.tikuvchi.core.push.RequestNotificationPermission
import uz.vizzano.tikuvchi.core.tracking.RequestTrackingPermission
import uz.vizzano.tikuvchi.core.update.UpdatePrompt
import uz.vizzano.tikuvchi.feature.auth.LoginRoute
import uz.vizzano.tikuvchi.feature.main.MainScaffold
import uz.vizzano.tikuvchi.feature.main.MainTab
import uz.vizzano.tikuvchi.feature.main.SessionState
import uz.vizzano.tikuvchi.feature.main.SessionViewModel

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /** Bildirishnomadan kelgan tab; MainScaffold uni ochgach tozalanadi. */
    private var targetTab by mutableStateOf<MainTab?>(null)

    /** Sessiya tekshirilguncha oyna chizilmaydi — bo'sh ekran o'rniga ishga tushish foni qoladi. */
    private var sessionChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A recreated activity (rotation) keeps its tab in MainScaffold, so the intent is read only
        // on a fresh start.
        if (savedInstanceState == null) targetTab = intent.toTargetTab()
        val content = window.decorView
        content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (!sessionChecked) return false
                content.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
        setContent {
            AppRoot(
                onSessionChecked = { sessionChecked = true },
                initialTab = targetTab,
                onTabConsumed = { targetTab = null },
            )
            // Global yangilanish oynasi — har qaysi ekran ustida.
            UpdatePrompt()
        }
    }

    /** Ilova ochiq turganda bosilgan bildirishnoma ham o'z tabini ochadi. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        targetTab = intent.toTargetTab()
    }
}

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
                MainScaffold(user = s.user, initialTab = initialTab, onInitialTabConsumed = onTabConsumed, onLogout = viewModel::onLogout)
            }
        }
    }
}
