package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.chat.GroupMember
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing

/** How long a message stays highlighted. */
private val HighlightDurationMs = 1600L

/** Load older history when the user scrolls within this many items of the top. */
private const val LoadMoreThreshold = 2

/**
 * Alpha for messages still being sent.
 */
private const val SendingAlpha = 0.65f
private val HeaderAvatarSize = 38.dp
private val ReactionChipPadding = 3.dp
private val BubbleRadius = 18.dp
private val BubbleTailRadius = 6.dp
private val BubbleMaxWidth = 280.dp
private val ImageHeight = 200.dp
private val StoryThumbSize = 36.dp
private val ReplyBarWidth = 2.dp
private val ReplyBarHeight = 28.dp
/**
 * Width fractions, one for each placeholder bubble.
 */
private val SkeletonWidths = listOf(0.55f, 0.4f, 0.7f, 0.35f, 0.6f)
private val SkeletonBubbleHeight = 44.dp

@Composable
fun ChatDetailScreen(
    title: String,
    searchName: String,
    subtitle: String?,
    avatarUrl: String?,
    kind: ChatKind,
    state: ChatDetailUiState,
    onBack: () -> Unit,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onReplySelect: (ChatMessage) -> Unit,
    onRetrySend: (ChatMessage) -> Unit,
    onReplyCancel: () -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onMessageLongPress: (ChatMessage) -> Unit,
    onActionsDismiss: () -> Unit,
    onReact: (ChatMessage, String) -> Unit,
    onEditStart: (ChatMessage) -> Unit,
    onEditCancel: () -> Unit,
    onDelete: (ChatMessage) -> Unit,
    onForwardStart: (ChatMessage) -> Unit,
    onForwardConfirm: (Int) -> Unit,
    onForwardDismiss: () -> Unit,
    onProfileOpen: (String) -> Unit,
    onMemberProfileOpen: (GroupMember) -> Unit,
    onProfileDismiss: () -> Unit,
    onProfileBlockToggle: (ContactProfile) -> Unit,
    onMembersOpen: () -> Unit,
    onMembersDismiss: () -> Unit,
    onMembersSearch: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // Drop duplicate ids so the lazy list keys stay unique.
    val messages = remember(state.messages) { state.messages.distinctBy { it.id } }
    // Null means no message is highlighted.
    var highlightedId by remember { mutableStateOf<Int?>(null) }

    // Keyed on the newest message id, so the list scrolls to the bottom only when a message is
    // appended at the end. Prepending older history keeps the last id, so it does not jump.
    LaunchedEffect(messages.lastOrNull()?.id) {
        if (messages.isNotEmpty()) {
            listState.animateScrollToItem(messages.lastIndex)
        }
    }

    // Bottom keyboard inset in pixels, 0 when the keyboard is hidden.
    val imeHeight = WindowInsets.ime.getBottom(LocalDensity.current)
    // Reruns whenever the keyboard inset changes. While the keyboard is open it jumps without
    // animation to the last message so it stays above the composer. Closing the keyboard (height
    // 0) leaves the position as is.
    LaunchedEffect(imeHeight) {
        if (imeHeight > 0 && messages.isNotEmpty()) {
            listState.scrollToItem(messages.lastIndex)
        }
    }

    // Id of the oldest loaded message while the list is scrolled near the top, otherwise null.
    val topMessageId by remember(messages) {
        derivedStateOf {
            // firstVisibleItemIndex counts list items, so with a threshold of 2 the third row from
            // the top is still "near the top".
            if (listState.firstVisibleItemIndex <= LoadMoreThreshold) messages.firstOrNull()?.id else null
        }
    }
    // Fires once for each distinct oldest id. After older history is prepended the oldest id
    // changes, so another page is requested if the list is still within the threshold. Scrolling
    // away resets the id to null, so coming back near the top asks again.
    LaunchedEffect(topMessageId) {
        if (topMessageId != null) {
            onLoadMore()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surfaceApp)
                .statusBarsPadding()
                .imePadding(),
        ) {
            // Personal chats open the contact profile by searchName, and groups open the member
            // list. Complaint chats get no header action.
            val onHeaderClick: (() -> Unit)? =
                when (kind) {
                    ChatKind.Personal -> { { onProfileOpen(searchName) } }
                    ChatKind.Group -> onMembersOpen
                    ChatKind.Complaint -> null
                }
            ChatDetailHeader(title, subtitle, state.typingLabel, avatarUrl, kind, onBack, onHeaderClick)

            Box(modifier = Modifier.weight(1f)) {
                // Loading wins over error, and error wins over the empty placeholder, so a failed
                // first load never shows "empty".
                when {
                    state.isLoading -> MessagesSkeleton()
                    state.error != null ->
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(Spacing.s6),
                            verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = state.error,
                                color = Palette.textPrimary,
                                textAlign = TextAlign.Center,
                                style = AppType.body,
                            )
                            SecondaryButton("Qayta urinish", onRetry)
                        }
                    messages.isEmpty() -> EmptyConversation()
                    else ->
                        LazyColumn(
                            state = listState,
                            contentPadding = PaddingValues(horizontal = Spacing.s4, vertical = Spacing.s3),
                            verticalArrangement = Arrangement.spacedBy(Spacing.s1),
                        ) {
                            if (state.isLoadingMore) {
                                // A string key cannot clash with the Int message ids used below.
                                item(key = "loadingMore") {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(Spacing.s2),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        CircularProgressIndicator()
                                    }
                                }
                            }
                            itemsIndexed(messages, key = { _, message -> message.id }) { index, message ->
                                MessageBubble(
                                    message = message,
                                    previous = messages.getOrNull(index - 1),
                                    kind = kind,
                                    highlighted = highlightedId == message.id,
                                    onLongPress = { onMessageLongPress(message) },
                                    onRetry = { onRetrySend(message) },
                                    onReact = { emoji -> onReact(message, emoji) },
                                    onReplyClick = { replyId ->
                                        val target = messages.indexOfFirst { it.id == replyId }
                                        if (target >= 0) {
                                            scope.launch {
                                                // Scroll first, then highlight, so the highlight
                                                // shows once the target is on screen. It is cleared
                                                // after HighlightDurationMs (1600 ms).
                                                listState.animateScrollToItem(target)
                                                highlightedId = replyId
                                                delay(HighlightDurationMs)
                                                highlightedId = null
                                            }
                                        }
                                    },
                                )
                            }
                        }
                }
            }

            // Without send rights the composer is replaced by a read-only notice. The actions
            // sheet gets the same flag.
            if (state.canSendToChat) {
                MessageComposer(
                    state.draft,
                    state.replyTo,
                    state.editing != null,
                    state.canSend,
                    state.sendError,
                    onDraftChange,
                    onSend,
                    onReplyCancel,
                    onEditCancel,
                )
            } else {
                ReadOnlyNotice()
            }
        }

        // These overlays come after the Column inside the Box, so they draw above the
        // conversation.
        MessageActionsSheet(
            state.actionsFor,
            state.canSendToChat,
            onReplySelect,
            onEditStart,
            onForwardStart,
            onDelete,
            { message ->
                clipboard.setText(AnnotatedString(message.text ?: ""))
                onActionsDismiss()
            },
            onReact,
            onActionsDismiss,
        )
        ForwardSheet(state.forwarding, state.forwardTargets, onForwardConfirm, onForwardDismiss)
        GroupMembersScreen(
            state.membersOpen,
            state.members,
            state.isMembersLoading,
            state.membersCount,
            state.membersQuery,
            title,
            onMembersDismiss,
            onMembersSearch,
            onMemberProfileOpen,
        )
        ContactProfileScreen(
            state.profile,
            onProfileDismiss,
            isLoading = state.isProfileLoading,
            isBlocked = state.isProfileBlocked,
            onBlockToggle = if (kind == ChatKind.Complaint || state.isOwnProfile) null else onProfileBlockToggle,
        )
    }
}
