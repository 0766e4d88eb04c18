package uz.vizzano.tikuvchi.data.auth.model

import kotlinx.serialization.Serializable

/** Kirish javobi: keyingi so'rovlar uchun Bearer token va foydalanuvchi. */
@Serializable
data class LoginResponse(
    val token: String,
    val user: UserDto,
)
