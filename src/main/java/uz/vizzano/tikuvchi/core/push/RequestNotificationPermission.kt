package uz.vizzano.tikuvchi.core.push

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Android 13+ da bildirishnoma ruxsatini so'raydi: kirgandan keyin bir marta, ruxsat hali
 * berilmagan bo'lsa. Rad etilsa pushlar faqat ilova ochiqligida yetib keladi.
 */
@Composable
fun RequestNotificationPermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    RequestPermissionOnce(Manifest.permission.POST_NOTIFICATIONS)
}

/** Android bir vaqtda bitta ruxsat so'rovini ko'rsatadi, ikkinchisini bekor qiladi: navbat. */
private val permissionQueue = Mutex()

/** [permission] berilmagan bo'lsa, navbat bilan bir marta so'raydi; javobni kutadi. */
@Composable
internal fun RequestPermissionOnce(permission: String) {
    val context = LocalContext.current
    val answered = remember { CompletableDeferred<Unit>() }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        answered.complete(Unit)
    }
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return@LaunchedEffect
        }
        permissionQueue.withLock {
            launcher.launch(permission)
            answered.await()
        }
    }
}
