/*
 * Identifies a replied-to message by id; sender name and text may be null.
 */
package uz.vizzano.tikuvchi.domain.chat

data class ReplyPreview(
    val messageId: Int,
    val senderName: String?,
    val text: String?,
)
