/*
 * Holds a user decoded by kotlinx.serialization, reading the snake_case keys is_active and
 * role_names.
 */
package uz.vizzano.tikuvchi.data.auth.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and username must be present; any other missing key takes its default, such as active
 * true or empty lists.
 */
@Serializable
data class UserDto(
    val id: Int,
    val username: String,
    @SerialName("is_active") val isActive: Boolean = true,
    @SerialName("role_names") val roleNames: List<String> = emptyList(),
    val role: RoleDto? = null,
    val employee: EmployeeDto? = null,
    val group: GroupDto? = null,
    val roles: List<RoleDto> = emptyList(),
)
