/*
 * Binds one message to the long-press callback, so the bubble can call it without arguments.
 */
package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatMessage

internal class MessageLongPressAction(
    private val onMessageLongPress: (ChatMessage) -> Unit,
    private val message: ChatMessage,
) : () -> Unit {
    override fun invoke() {
        onMessageLongPress(message)
    }
}
