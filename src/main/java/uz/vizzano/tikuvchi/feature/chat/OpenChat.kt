package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatKind

/**
 * Request to open a chat, identified by its id and/or the other participant.
 */
data class OpenChat(
    val chatId: Int?,
    val otherUserId: Int?,
    val title: String,
    val avatarUrl: String?,
    val kind: ChatKind,
)
