package uz.vizzano.tikuvchi.domain.chat

/**
 * One message of a conversation. [dayLabel] is set only on the first message of a day, where the
 * day divider goes. [delivery] is Sending or Failed only for the user's own unsent messages.
 */
data class ChatMessage(
    val id: Int,
    val senderId: Int?,
    val senderName: String?,
    val isMine: Boolean,
    /** Anonim murojaat yuboruvchisi: ism yashirilgan. */
    val isMasked: Boolean,
    val isForwarded: Boolean,
    val type: MessageType,
    val text: String?,
    val fileUrl: String?,
    val replyTo: ReplyPreview?,
    val storyRef: StoryRef?,
    val reactions: List<MessageReaction>,
    val isEdited: Boolean,
    val time: String?,
    val dayLabel: String?,
    val delivery: DeliveryStatus,
    val isRead: Boolean,
    /** Guruhda o'qiganlar soni. */
    val readCount: Int,
)
