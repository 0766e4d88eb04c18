package uz.vizzano.tikuvchi.data.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Foydalanuvchiga bog'langan xodim: ilovada ko'rinadigan ism va avatar shundan olinadi. */
@Serializable
data class EmployeeDto(
    val id: Int,
    val name: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
)
