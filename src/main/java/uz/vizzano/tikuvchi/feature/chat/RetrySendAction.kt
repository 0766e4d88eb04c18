/*
 * Binds one message to the retry callback as a no-argument action for its bubble.
 */
package uz.vizzano.tikuvchi.feature.chat

import uz.vizzano.tikuvchi.domain.chat.ChatMessage

internal class RetrySendAction(
    private val onRetrySend: (ChatMessage) -> Unit,
    private val message: ChatMessage,
) : () -> Unit {
    override fun invoke() {
        onRetrySend(message)
    }
}
