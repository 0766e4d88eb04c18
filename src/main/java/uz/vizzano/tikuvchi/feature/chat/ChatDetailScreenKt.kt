package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.domain.chat.ChatMessage

// Scrolls the list to the given message and highlights it briefly; the highlight is
// cleared afterwards only if no other message has been highlighted in the meantime.
private fun jumpToMessage(
    messageId: Int,
    messages: List<ChatMessage>,
    listState: LazyListState,
    scope: CoroutineScope,
    highlightedMessageId: MutableState<Int?>,
    state: ChatDetailUiState
) {
    val targetIndex = messages.indexOfFirst { it.id == messageId }
    // An id not in the list does nothing: no scroll, no highlight.
    if (targetIndex < 0) return
    scope.launch {
        // While more messages load, the list index is shifted by one item, so the target is
        // scrolled into view at messageIndex + 1.
        val offset = if (state.isLoadingMore) 1 else 0
        listState.animateScrollToItem(targetIndex + offset)
        // Highlight is set only after the scroll animation finishes.
        highlightedMessageId.value = messageId
        delay(1600)
        if (highlightedMessageId.value == messageId) {
            highlightedMessageId.value = null
        }
    }
}
