package uz.vizzano.tikuvchi.domain.chat

/**
 * A staff member found by the new-chat search. Without a userId there is no account to write to.
 */
data class ChatContact(
    val employeeId: Int,
    val userId: Int?,
    val name: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?,
)
