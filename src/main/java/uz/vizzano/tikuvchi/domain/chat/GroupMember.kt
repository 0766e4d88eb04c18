/*
 * One group member's profile and flags; by default a member can send messages but is neither me,
 * the creator, nor removable.
 */
package uz.vizzano.tikuvchi.domain.chat

data class GroupMember(
    val userId: Int,
    val employeeId: Int?,
    val name: String,
    val avatarUrl: String?,
    val position: String?,
    val department: String?,
    val group: String?,
    val isMe: Boolean = false,
    val isCreator: Boolean = false,
    val canSendMessage: Boolean = true,
    val canRemove: Boolean = false
)
