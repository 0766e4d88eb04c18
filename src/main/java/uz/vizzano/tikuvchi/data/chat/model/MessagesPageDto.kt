package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A page of history, oldest first; has_more when older messages remain. */
@Serializable
data class MessagesPageDto(
    val data: List<MessageDto> = emptyList(),
    @SerialName("has_more") val hasMore: Boolean = false,
)
