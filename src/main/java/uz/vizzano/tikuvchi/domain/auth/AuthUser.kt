package uz.vizzano.tikuvchi.domain.auth

import kotlinx.serialization.Serializable

/**
 * Kirgan foydalanuvchi. [displayName] va [avatarUrl] xodim yozuvidan olinadi; xodim bo'lmasa
 * displayName login bo'ladi. Serializable — TokenStore uni JSON qilib saqlaydi.
 */
@Serializable
data class AuthUser(
    val id: Int,
    val username: String,
    val displayName: String,
    val avatarUrl: String?,
    val employeeId: Int?,
    val primaryRole: String?,
    val roles: List<String>,
)
