package uz.vizzano.tikuvchi.core.update

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.core.ui.components.TextLinkButton
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Global update dialog.
 *
 * On every resume, asks [AppUpdater] to check for and download a newer build.
 * Once a build is ready, shows a dialog with its changelog and a button that
 * either installs it or, if the app may not install packages yet, opens the
 * "Install unknown apps" settings. Dismissable per version.
 */
@Composable
fun UpdatePrompt() {
    // When disabled, nothing below runs: no resume check and no remembered dismissal. If this
    // flips at runtime, the dismissed version is lost.
    if (!AppUpdater.isEnabled()) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state by AppUpdater.state.collectAsStateWithLifecycle()
    // Remember the last-dismissed version so a re-emission of the same Ready
    // doesn't bring the dialog back after the user closed it.
    var dismissedVersionCode by remember { mutableLongStateOf(0L) }
    // Bumped on every ON_RESUME so the install-permission re-check recomputes.
    var resumeTick by remember { mutableIntStateOf(0) }

    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // User may have just come back from granting "Install unknown apps".
        resumeTick++
        scope.launch { AppUpdater.checkAndDownload(context) }
    }

    // This return sits after the resume effect on purpose. Moving it above would stop the resume
    // checks whenever no build is Ready yet.
    val info = (state as? UpdateState.Ready)?.info ?: return
    // The dismissal is held in composition state only, so it lasts while this composable stays
    // composed. A Ready with a different versionCode shows again, and so does a versionCode of 0,
    // because that is the starting value.
    if (info.versionCode == dismissedVersionCode) return
    // Re-check the permission any time the activity resumes so the
    // button flips to "Yangilash" the moment the user grants it.
    val canInstall = remember(resumeTick) {
        // This is keyed only on resumeTick, so a grant made elsewhere shows up on the next resume,
        // not before.
        context.packageManager.canRequestPackageInstalls()
    }
    // A back press or a tap outside the dialog counts as "later" for this version.
    val onDismiss = remember(info) {
        { dismissedVersionCode = info.versionCode }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            val label = if (canInstall) "Yangilash" else "Ruxsat berish"
            val onAction = remember(canInstall, context, info) {
                {
                    if (canInstall) {
                        // canInstall is the value from the last resume, so it can lag a permission
                        // change made without leaving the activity.
                        AppUpdater.install(context, info)
                    } else {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${context.packageName}"),
                        )
                        context.startActivity(intent)
                    }
                }
            }
            PrimaryButton(label, onAction, Modifier.fillMaxWidth())
        },
        dismissButton = {
            val onLater = remember(info) {
                { dismissedVersionCode = info.versionCode }
            }
            TextLinkButton("Keyinroq", onLater)
        },
        title = {
            Text(
                "Yangi versiya: ${info.versionName}",
                color = Palette.textStrong,
                style = AppType.h3,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
                // With a blank changelog, only the explanatory line below is shown.
                if (info.changelog.isNotBlank()) {
                    Text(info.changelog, color = Palette.textPrimary, style = AppType.body)
                }
                Text(
                    if (canInstall) {
                        "Ilova yopilib, yangi versiya o'rnatiladi. Bu bir necha soniya oladi."
                    } else {
                        "Yangilanishlar avtomatik o'rnatilishi uchun bir marta ruxsat bering: ochilgan oynada \"Ruxsat berish\" ni yoqing va orqaga qayting."
                    },
                    color = Palette.textMuted,
                    style = AppType.body,
                )
            }
        },
        shape = RoundedCornerShape(Radius.xxl),
        containerColor = Palette.surfaceCard,
    )
}
