/*
 * Supports the chat message list with a scroll-and-highlight routine and two centered caption
 * rows, one for day labels and one for system notices. jumpToMessage finds a message by id and
 * launches a coroutine on the caller's scope. That coroutine animates the LazyListState, then
 * writes and later clears a shared highlightedMessageId state that other code can observe. Both
 * composables draw muted caption text on a sunken pill that spans the full width.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Spacing

// Scrolls the list to the given message and highlights it briefly; the highlight is
// cleared afterwards only if no other message has been highlighted in the meantime.
internal fun jumpToMessage(
    messageId: Int,
    messages: List<ChatMessage>,
    listState: LazyListState,
    scope: CoroutineScope,
    highlightedMessageId: MutableState<Int?>,
    state: ChatDetailUiState
) {
    val targetIndex = messages.indexOfFirst { it.id == messageId }
    // indexOfFirst returns -1 when no message has this id, so the call then does nothing: no
    // scroll and no highlight.
    if (targetIndex < 0) return
    scope.launch {
        // While more messages load, the list index is shifted by one item, so the target is
        // scrolled into view at targetIndex + 1.
        val offset = if (state.isLoadingMore) 1 else 0
        listState.animateScrollToItem(targetIndex + offset)
        // animateScrollToItem suspends until the animation ends, so the highlight appears only
        // once the item is in view.
        highlightedMessageId.value = messageId
        delay(HighlightDurationMs)
        if (highlightedMessageId.value == messageId) {
            highlightedMessageId.value = null
        }
    }
}

@Composable
internal fun DayDivider(label: String) {
    // Unlike SystemMessage, a blank label is not skipped; the pill uses the full radius.
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s3), contentAlignment = Alignment.Center) {
        Text(
            label,
            modifier = Modifier.clip(RoundedCornerShape(Radius.full)).background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
            color = Palette.textMuted, style = AppType.caption,
        )
    }
}

@Composable
internal fun SystemMessage(text: String?) {
    // Null, empty or whitespace-only text renders nothing, so no empty pill is shown.
    if (text.isNullOrBlank()) return
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s2), contentAlignment = Alignment.Center) {
        Text(
            text,
            modifier = Modifier.clip(RoundedCornerShape(Radius.sm)).background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s1),
            color = Palette.textMuted, style = AppType.caption, textAlign = TextAlign.Center,
        )
    }
}
