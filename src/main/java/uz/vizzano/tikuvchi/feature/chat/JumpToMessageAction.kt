/*
 * Bundles the target id, loaded messages, scroll scope, list state and highlight holder into a
 * no-argument callable that hands them all to jumpToMessage.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uz.vizzano.tikuvchi.domain.chat.ChatMessage

internal class JumpToMessageAction(
    private val targetId: Int,
    private val messages: List<ChatMessage>,
    private val coroutineScope: CoroutineScope,
    private val uiState: ChatDetailUiState,
    private val listState: LazyListState,
    private val highlightedId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Argument order differs from the constructor: listState comes before coroutineScope, and
        // highlightedId before uiState.
        jumpToMessage(targetId, messages, listState, coroutineScope, highlightedId, uiState)
    }
}
