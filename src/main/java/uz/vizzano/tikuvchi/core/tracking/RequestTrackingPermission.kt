package uz.vizzano.tikuvchi.core.tracking

import android.Manifest
import android.os.Build
import androidx.compose.runtime.Composable
import uz.vizzano.tikuvchi.core.push.RequestPermissionOnce

/**
 * Qadam hisoblagich uchun jismoniy faollik ruxsatini so'raydi (Android 10+), kirgandan keyin
 * bir marta. Ilova joylashuvni o'qimaydi, shuning uchun u so'ralmaydi.
 */
@Composable
fun RequestTrackingPermission() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
    RequestPermissionOnce(Manifest.permission.ACTIVITY_RECOGNITION)
}
