package uz.vizzano.tikuvchi.data.auth.model

import kotlinx.serialization.Serializable

/** Rol nomi — AppRole.apiSegment bilan solishtiriladi ("tailor", "universalTailor"). */
@Serializable
data class RoleDto(
    val id: Int? = null,
    val name: String,
)
