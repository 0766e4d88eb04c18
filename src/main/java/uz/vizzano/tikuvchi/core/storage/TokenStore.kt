package uz.vizzano.tikuvchi.core.storage

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import uz.vizzano.tikuvchi.domain.auth.AuthUser

/**
 * Kirgan foydalanuvchi va uning tokeni.
 *
 * "Eslab qolish" yoqilgan bo'lsa — SharedPreferences'ga yoziladi va ilova qayta ochilganda
 * o'qiladi; aks holda faqat xotirada, shu ishga tushirish davomida yashaydi.
 */
@Singleton
class TokenStore @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    /** Bearer token. OkHttp interceptor har so'rovda o'qiydi, shuning uchun suspend emas. */
    @Volatile
    var token: String? = prefs.getString(KeyToken, null)
        private set

    // A stored user that no longer decodes counts as no session, instead of failing every start.
    private val _user = MutableStateFlow(
        prefs.getString(KeyUser, null)?.let { runCatching { json.decodeFromString(AuthUser.serializer(), it) }.getOrNull() },
    )
    val user: StateFlow<AuthUser?> = _user.asStateFlow()

    suspend fun getUser(): AuthUser? = _user.value

    /** [remember] bo'lmasa — avvalgi saqlangan sessiya ham o'chiriladi, yangisi faqat xotirada. */
    fun save(token: String, user: AuthUser, remember: Boolean) {
        this.token = token
        _user.value = user
        val editor = prefs.edit().clear()
        if (remember) editor.putString(KeyToken, token).putString(KeyUser, json.encodeToString(AuthUser.serializer(), user))
        editor.apply()
    }

    /** Profil (masalan, avatar) o'zgarganda — saqlangan sessiya bo'lsa, u ham yangilanadi. */
    fun updateUser(user: AuthUser) {
        _user.value = user
        if (prefs.contains(KeyToken)) prefs.edit().putString(KeyUser, json.encodeToString(AuthUser.serializer(), user)).apply()
    }

    fun clear() {
        token = null
        _user.value = null
        prefs.edit().clear().apply()
    }

    private companion object {
        const val PrefsName = "session"
        const val KeyToken = "token"
        const val KeyUser = "user"
    }
}
