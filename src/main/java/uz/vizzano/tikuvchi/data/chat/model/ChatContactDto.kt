package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A staff member as the contacts search and the contact profile give it. user_id is null for an employee
 * without an account.
 */
@Serializable
data class ChatContactDto(
    @SerialName("employee_id") val employeeId: Int,
    @SerialName("user_id") val userId: Int? = null,
    val name: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val position: String? = null,
    val department: String? = null,
)
