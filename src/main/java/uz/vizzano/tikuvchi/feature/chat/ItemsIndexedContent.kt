/*
 * Renders one row of the chat list by index: an optional day divider, then either a plain system
 * line or a message bubble. For bubbles it works out whether the row continues the previous
 * sender's run, whether to show the sender, and whether to highlight it, and wraps each callback
 * in a small action object remembered per message. The quoted-reply tap exists only when the
 * quoted id is found in messages, and it scrolls through the shared list state and highlight
 * holder.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.MessageType

class ItemsIndexedContent(
    private val items: List<ChatMessage>,
    private val messages: List<ChatMessage>,
    private val kind: ChatKind,
    private val onMessageLongPress: (ChatMessage) -> Unit,
    private val onRetrySend: (ChatMessage) -> Unit,
    private val onReact: (ChatMessage, String) -> Unit,
    private val highlightedId: MutableState<Int?>,
    private val coroutineScope: CoroutineScope,
    private val uiState: ChatDetailUiState,
    private val listState: LazyListState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // Null at index 0, so the first row never continues a previous one.
        val previous = messages.getOrNull(index - 1)
        // A dated message always starts a new run: two messages in a row from the same sender join
        // only when the second has no day label.
        val continuesPrevious = previous != null &&
            previous.isMine == message.isMine &&
            previous.senderId == message.senderId &&
            message.dayLabel == null
        if (message.dayLabel != null) {
            DayDivider(message.dayLabel)
        }
        when (message.type) {
            MessageType.System -> SystemMessage(text = message.text)
            else -> {
                // Own messages and continuations never show a sender; in Personal chats only
                // masked messages do.
                val showSender = !message.isMine &&
                    !continuesPrevious &&
                    (kind != ChatKind.Personal || message.isMasked)
                val isGroup = kind == ChatKind.Group
                val isHighlighted = highlightedId.value == message.id
                // Keyed on callback and message, so the wrapper survives recomposition and is
                // rebuilt only when either changes.
                val onLongPress = remember(onMessageLongPress, message) {
                    MessageLongPressAction(onMessageLongPress, message)
                }
                val onRetry = remember(onRetrySend, message) { RetrySendAction(onRetrySend, message) }
                val onReaction = remember(onReact, message) { ReactAction(onReact, message) }

                // Only wire up the jump tap when the quoted message is loaded here.
                val target = message.replyTo?.messageId
                val onQuotedClick = if (target != null && messages.any { it.id == target }) {
                    remember(messages, coroutineScope, uiState, listState, target) {
                        JumpToMessageAction(target, messages, coroutineScope, uiState, listState, highlightedId)
                    }
                } else {
                    null
                }
                MessageBubble(
                    message = message,
                    showSender = showSender,
                    isGroup = isGroup,
                    highlighted = isHighlighted,
                    onLongPress = onLongPress,
                    onRetry = onRetry,
                    onReactionClick = onReaction,
                    onReplyStripClick = onQuotedClick,
                )
            }
        }
    }
}
