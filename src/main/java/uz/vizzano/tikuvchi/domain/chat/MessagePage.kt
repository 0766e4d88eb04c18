package uz.vizzano.tikuvchi.domain.chat

/** Bir sahifa tarix (eskidan yangiga); [hasMore] — bundan eskilari ham bor. */
data class MessagePage(
    val messages: List<ChatMessage>,
    val hasMore: Boolean,
)
