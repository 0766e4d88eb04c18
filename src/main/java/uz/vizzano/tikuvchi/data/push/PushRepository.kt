package uz.vizzano.tikuvchi.data.push

import com.google.firebase.messaging.FirebaseMessaging
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import uz.vizzano.tikuvchi.data.push.model.PushTokenRequest
import uz.vizzano.tikuvchi.data.push.remote.PushApi

/**
 * Qurilmaning push tokenini serverda ro'yxatdan o'tkazadi (kirishda) va o'chiradi (chiqishda).
 * Ikkalasi ham eng yaxshi urinish: xato kirish yoki chiqishni to'xtatmaydi, token keyingi
 * kirishda yana yuboriladi.
 */
@Singleton
class PushRepository @Inject constructor(
    private val api: PushApi,
) {
    suspend fun registerToken() {
        try {
            api.register(PushTokenRequest(token()))
        } catch (e: Exception) {
            // Best effort, see above.
        }
    }

    /** Bearer token hali saqlangan paytda, ya'ni chiqishdan oldin chaqiriladi. */
    suspend fun unregisterToken() {
        try {
            api.unregister(token())
        } catch (e: Exception) {
            // Best effort, see above.
        }
    }

    private suspend fun token(): String = suspendCancellableCoroutine { continuation ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { continuation.resume(it) }
            .addOnFailureListener { continuation.resumeWithException(it) }
    }
}
