package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One message, the same for every reader (the API and the websocket give this form), except that a
 * masked sender's user_id reaches only the sender: whether it is mine, my reactions and the read
 * state are worked out from user_id, reactions[].user_ids and read_by. created_at is
 * "yyyy-MM-dd HH:mm:ss".
 */
@Serializable
data class MessageDto(
    val id: Int,
    @SerialName("chat_id") val chatId: Int,
    @SerialName("user_id") val userId: Int? = null,
    @SerialName("sender_name") val senderName: String? = null,
    @SerialName("is_masked") val isMasked: Boolean = false,
    @SerialName("is_forwarded") val isForwarded: Boolean = false,
    val type: String? = null,
    val text: String? = null,
    @SerialName("file_url") val fileUrl: String? = null,
    @SerialName("reply_to") val replyTo: MessageReplyDto? = null,
    val story: MessageStoryDto? = null,
    val reactions: List<MessageReactionDto> = emptyList(),
    @SerialName("is_edited") val isEdited: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    /** Xabarni o'qigan foydalanuvchilar (yuboruvchidan boshqa). */
    @SerialName("read_by") val readBy: List<Int> = emptyList(),
)

/** The quoted message of a reply. */
@Serializable
data class MessageReplyDto(
    val id: Int,
    @SerialName("sender_name") val senderName: String? = null,
    val text: String? = null,
    val type: String? = null,
)

/** The story a message answers; expired once the story is gone. */
@Serializable
data class MessageStoryDto(
    val id: Int,
    @SerialName("employee_id") val employeeId: Int? = null,
    @SerialName("media_url") val mediaUrl: String? = null,
    @SerialName("media_type") val mediaType: String? = null,
    val expired: Boolean = false,
)

@Serializable
data class MessageReactionDto(
    val emoji: String,
    @SerialName("user_ids") val userIds: List<Int> = emptyList(),
)
