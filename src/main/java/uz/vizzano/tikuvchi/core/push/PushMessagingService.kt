package uz.vizzano.tikuvchi.core.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.atomic.AtomicInteger
import uz.vizzano.tikuvchi.MainActivity
import uz.vizzano.tikuvchi.R

/**
 * FCM pushlarini qabul qiladi. Ma'lumotlarda `type`, `title` va `body` keladi. Ilova oldinda
 * bo'lsa push [PushEventBus] ga uzatiladi, aks holda bildirishnoma ko'rsatiladi; unga bosish
 * MainActivity ni `push_type` bilan ochadi va u kerakli bo'limni tanlaydi.
 */
class PushMessagingService : FirebaseMessagingService() {

    /** Xizmat Hilt grafidagi yagona shinani shu orqali oladi. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface PushEntryPoint {
        fun pushEventBus(): PushEventBus
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val type = PushType.from(data["type"])
        if (AppForegroundState.isForeground) {
            EntryPointAccessors.fromApplication(applicationContext, PushEntryPoint::class.java)
                .pushEventBus()
                .emit(PushEvent(type, data))
        } else {
            showNotification(type, data)
        }
    }

    private fun showNotification(type: PushType, data: Map<String, String>) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating an existing channel again changes nothing, so this is safe on every push.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Bildirishnomalar", NotificationManager.IMPORTANCE_HIGH),
        )
        val intent = Intent(this, MainActivity::class.java)
            .putExtra("push_type", type.key)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // One request code per type, so a tap always carries its own type.
        val pendingIntent = PendingIntent.getActivity(
            this,
            type.ordinal,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(data["title"] ?: getString(R.string.app_name))
            .setContentText(data["body"])
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // Each push gets its own id, so earlier ones stay in the shade.
        manager.notify(notificationIds.incrementAndGet(), notification)
    }

    private companion object {
        const val CHANNEL_ID = "push"

        /** Counts up from the start time, so ids differ within a run and from an earlier run's. */
        val notificationIds = AtomicInteger(System.currentTimeMillis().toInt())
    }
}
