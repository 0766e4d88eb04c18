/*
 * Binds one message to the reaction callback, so the caller supplies only the chosen emoji string.
 */
package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatMessage

internal class ReactAction(
    private val onReact: (ChatMessage, String) -> Unit,
    private val message: ChatMessage,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        onReact(message, emoji)
    }
}
