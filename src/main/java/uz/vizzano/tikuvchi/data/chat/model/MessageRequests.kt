/*
 * Request bodies for chat message actions: sending text (optionally as a reply or an answer to a
 * story), editing its text, reacting with an emoji and forwarding to another chat by id.
 */
package uz.vizzano.tikuvchi.data.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Yangi xabar; javob bo'lsa reply_to_id, story'ga javob bo'lsa story_id. */
@Serializable
data class SendMessageRequest(
    val text: String,
    @SerialName("reply_to_id") val replyToId: Int? = null,
    @SerialName("story_id") val storyId: Int? = null,
)

@Serializable
data class EditMessageRequest(val text: String)

@Serializable
data class MessageReactionRequest(val emoji: String)

@Serializable
data class ForwardMessageRequest(@SerialName("chat_id") val chatId: Int)
