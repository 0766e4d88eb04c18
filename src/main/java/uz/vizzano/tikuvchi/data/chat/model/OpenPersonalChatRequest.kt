package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The other user of the personal chat to open. */
@Serializable
data class OpenPersonalChatRequest(@SerialName("user_id") val userId: Int)
