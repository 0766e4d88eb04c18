/*
 * Stores the member list and a separate count; defaults are empty.
 */
package uz.vizzano.tikuvchi.domain.chat

data class GroupMembers(
    val members: List<GroupMember> = emptyList(),
    val count: Int = 0,
    val permissions: GroupPermissions? = null
)
