package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One chat of the list. new_message_count is -1 when the last message is the user's own.
 * last_message_at is "yyyy-MM-dd HH:mm:ss".
 */
@Serializable
data class ChatDto(
    val id: Int,
    val type: String? = null,
    val name: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("last_message") val lastMessage: String? = null,
    @SerialName("new_message_count") val newMessageCount: Int = 0,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
    @SerialName("other_user_id") val otherUserId: Int? = null,
)
