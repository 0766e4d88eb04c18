package uz.vizzano.tikuvchi.data.auth

import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.cancellation.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import retrofit2.Response

import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.data.auth.model.LoginRequest
import uz.vizzano.tikuvchi.data.auth.model.UserDto
import uz.vizzano.tikuvchi.data.auth.remote.AuthApi
import uz.vizzano.tikuvchi.domain.auth.AuthError
import uz.vizzano.tikuvchi.domain.auth.AuthUser
import uz.vizzano.tikuvchi.domain.auth.appRole

/** Kirish / "men" so'rovining natijasi. */
sealed interface AuthResult {
    data class Success(val user: AuthUser) : AuthResult
    data class Failure(val error: AuthError) : AuthResult
}

@Singleton
class AuthRepository @Inject constructor(
    private val api: AuthApi,
    private val tokenStore: TokenStore,
    private val json: Json,
) {

    /**
     * Login va parolni serverda tekshiradi. Faqat tikuvchi / universal tikuvchi kira oladi:
     * boshqa rol [AuthError.UnsupportedRole] bo'ladi va sessiya saqlanmaydi.
     */
    suspend fun login(username: String, password: String, remember: Boolean): AuthResult = runCatchingNetwork {
        val response = api.login(LoginRequest(username.trim(), password))
        val body = response.body()
        when {
            !response.isSuccessful -> AuthResult.Failure(response.toAuthError(json))
            body == null -> AuthResult.Failure(AuthError.Unknown("Javob bo'sh"))
            !body.user.isActive -> AuthResult.Failure(AuthError.AccountInactive)
            else -> {
                val user = body.user.toDomain()
                if (user.appRole == null) {
                    AuthResult.Failure(AuthError.UnsupportedRole(user.primaryRole))
                } else {
                    tokenStore.save(body.token, user, remember)
                    AuthResult.Success(user)
                }
            }
        }
    }

    /**
     * Saqlangan token egasini serverdan qayta oladi va saqlangan foydalanuvchini yangilaydi.
     * Token endi amal qilmasa (401) — [AuthError.InvalidCredentials].
     */
    suspend fun me(): AuthResult = runCatchingNetwork {
        val response = api.me()
        val body = response.body()
        when {
            !response.isSuccessful -> AuthResult.Failure(response.toAuthError(json))
            body == null -> AuthResult.Failure(AuthError.Unknown("Javob bo'sh"))
            else -> AuthResult.Success(body.toDomain().also { tokenStore.updateUser(it) })
        }
    }

    /** Serverdagi tokenni bekor qiladi (xato bo'lsa ham) va mahalliy sessiyani o'chiradi. */
    suspend fun logout() {
        runCatching { api.logout() }
        tokenStore.clear()
    }

    // --- internal -------------------------------------------------------

    private suspend fun runCatchingNetwork(call: suspend () -> AuthResult): AuthResult = try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: SocketTimeoutException) {
        // SocketTimeoutException is a subclass of IOException, so it has to be caught first.
        AuthResult.Failure(AuthError.Timeout)
    } catch (e: IOException) {
        AuthResult.Failure(AuthError.Network)
    } catch (e: Exception) {
        AuthResult.Failure(AuthError.Unknown(e.message))
    }
}

/**
 * Rol `role`, `role_names` yoki `roles`dan (shu tartibda) olinadi; ism va avatar — `employee`dan.
 * Xodim ismi bo'lmasa, login ko'rsatiladi.
 */
fun UserDto.toDomain(): AuthUser {
    val roleNames = (listOfNotNull(role?.name) + roleNames + roles.map { it.name }).distinct()
    return AuthUser(
        id = id,
        username = username,
        displayName = employee?.name?.takeIf { it.isNotBlank() } ?: username,
        avatarUrl = employee?.avatarUrl,
        employeeId = employee?.id,
        primaryRole = roleNames.firstOrNull(),
        roles = roleNames,
    )
}

/**
 * Maps a failed login/me response to [AuthError]: 422 carries Laravel's `errors` per field, 401 the
 * server's `message`, 403 an inactive account.
 */
private fun Response<*>.toAuthError(json: Json): AuthError {
    // The error body can be read only once.
    val body = runCatching { errorBody()?.string()?.let { json.parseToJsonElement(it).jsonObject } }.getOrNull()
    return when (code()) {
        422 -> AuthError.Validation(
            body?.get("errors")?.jsonObject.orEmpty().mapValues { (_, messages) ->
                messages.jsonArray.map { it.jsonPrimitive.content }
            },
        )
        401 -> AuthError.InvalidCredentials(body?.get("message")?.jsonPrimitive?.content)
        403 -> AuthError.AccountInactive
        in 500..599 -> AuthError.Server(code())
        else -> AuthError.Unknown("HTTP ${code()}")
    }
}
