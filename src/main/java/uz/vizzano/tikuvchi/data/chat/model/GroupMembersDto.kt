/*
 * Serializable shape of the group members reply: the matching members, the total count and the
 * signed-in user's rights, with defaults for missing keys.
 */
package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Guruh a'zolari (qidiruv bo'yicha), jami soni va mening huquqlarim. */
@Serializable
data class GroupMembersDto(
    val members: List<GroupMemberDto> = emptyList(),
    val count: Int = 0,
    val permissions: GroupPermissionsDto? = null,
)

/**
 * Only user_id is required; by default a member may send messages, is not the creator and cannot
 * be removed.
 */
@Serializable
data class GroupMemberDto(
    @SerialName("user_id") val userId: Int,
    @SerialName("employee_id") val employeeId: Int? = null,
    val name: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
    val position: String? = null,
    val department: String? = null,
    val group: String? = null,
    @SerialName("is_creator") val isCreator: Boolean = false,
    @SerialName("can_send_message") val canSendMessage: Boolean = true,
    @SerialName("can_remove") val canRemove: Boolean = false,
)

/**
 * Each missing right decodes as false, so an absent key grants nothing.
 */
@Serializable
data class GroupPermissionsDto(
    @SerialName("can_send_message") val canSendMessage: Boolean = false,
    @SerialName("can_add_members") val canAddMembers: Boolean = false,
    @SerialName("can_edit_permissions") val canEditPermissions: Boolean = false,
)
