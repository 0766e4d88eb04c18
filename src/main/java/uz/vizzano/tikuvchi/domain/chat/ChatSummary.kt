package uz.vizzano.tikuvchi.domain.chat

import uz.vizzano.tikuvchi.core.format.formatPersonName

data class ChatSummary(
    val id: Int,
    val kind: ChatKind,
    val name: String?,
    val imageUrl: String?,
    val lastMessage: String?,
    /**
     * Positive values are unread counts. [OwnUnreadMarker] (-1) means the last
     * message is mine.
     */
    val newMessageCount: Int,
    val time: String?,
    val otherUserId: Int?
) {
    /**
     * Zero and the OwnUnreadMarker both read as no unread, so only positive counts show unread.
     */
    val hasUnread: Boolean
        get() = newMessageCount > 0

    val isOwnLastMessage: Boolean
        get() = newMessageCount == OwnUnreadMarker

    /**
     * Ro'yxat va tanlov uchun nom: shaxsiy suhbatda qisqa ism, nomsiz suhbat turiga qarab ataladi.
     */
    val displayName: String
        get() = when {
            name.isNullOrBlank() -> when (kind) {
                ChatKind.Personal -> "Xodim"
                ChatKind.Group -> "Guruh"
                ChatKind.Complaint -> "Anonim murojaat"
            }
            kind == ChatKind.Personal -> name.formatPersonName()
            else -> name
        }

    companion object {
        const val OwnUnreadMarker = -1
    }
}
