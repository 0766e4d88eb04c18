package uz.vizzano.tikuvchi.domain.chat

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

    companion object {
        const val OwnUnreadMarker = -1
    }
}
