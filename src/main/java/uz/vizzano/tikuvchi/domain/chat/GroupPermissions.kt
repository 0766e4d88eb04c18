/*
 * Group-level permission flags, each false unless set explicitly.
 */
package uz.vizzano.tikuvchi.domain.chat

data class GroupPermissions(
    val canSendMessage: Boolean = false,
    val canAddMembers: Boolean = false,
    val canEditPermissions: Boolean = false
)
