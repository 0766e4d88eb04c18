/*
 * Reports the conversation as closed when its Compose DisposableEffect leaves composition or
 * restarts.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.runtime.DisposableEffectResult

class ConversationOpenChangeDisposable(
    private val onConversationOpenChange: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onConversationOpenChange(false)
    }
}
