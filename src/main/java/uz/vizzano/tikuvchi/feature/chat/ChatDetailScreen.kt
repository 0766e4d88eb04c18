/*
 * Renders one open chat conversation in Compose, covering the header, the message list, the
 * composer or a read-only notice, and the overlay sheets for actions, forwarding, members and
 * profiles. ChatDetailRoute connects a chat-keyed view model to ChatDetailScreen: it opens and
 * closes the model with the composition and passes every user event up as a model method
 * reference. ChatDetailScreen holds only view state (list position, highlight holder, scroll-done
 * flag) and derives everything else from ChatDetailUiState. Scrolling is driven by effects keyed
 * on the newest message id, the keyboard height and the oldest loaded id, which in turn triggers
 * paging of older history.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.chat.GroupMember
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CheckCheck
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.CornerUpLeft
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Play
import com.composables.icons.lucide.SendHorizontal
import com.composables.icons.lucide.ShieldQuestion
import com.composables.icons.lucide.Users
import com.composables.icons.lucide.X
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.ChatInputField
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.chat.DeliveryStatus
import uz.vizzano.tikuvchi.domain.chat.MessageReaction
import uz.vizzano.tikuvchi.domain.chat.MessageType
import uz.vizzano.tikuvchi.domain.chat.ReplyPreview
import uz.vizzano.tikuvchi.domain.chat.StoryRef
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing

/** How long a message stays highlighted. */
internal val HighlightDurationMs = 1600L

/** Load older history when the user scrolls within this many items of the top. */
private const val LoadMoreThreshold = 2

/**
 * Opacity of a bubble whose delivery is still Sending; every other status draws at full opacity.
 */
private const val SendingAlpha = 0.65f
/**
 * Diameter of the circular avatar slot in the header, used for both the photo and the glyph
 * fallback.
 */
private val HeaderAvatarSize = 38.dp
/**
 * Vertical padding inside a reaction pill; horizontal padding comes from the spacing scale
 * instead.
 */
private val ReactionChipPadding = 3.dp
/**
 * Corner radius of message bubbles. The tail corner (BubbleTailRadius) must stay smaller than this
 * for the tail to be visible.
 */
private val BubbleRadius = 18.dp
/**
 * Only the bottom corner on the bubble's own side uses this radius: bottom-end for outgoing
 * bubbles and bottom-start for incoming ones.
 */
private val BubbleTailRadius = 6.dp
/**
 * Upper bound for the bubble column width. Shorter messages shrink to fit their content, and
 * longer text wraps inside this width.
 */
private val BubbleMaxWidth = 280.dp
/**
 * Fixed height of an image message; the image fills the bubble width and is cropped or scaled to
 * fit this height.
 */
private val ImageHeight = 200.dp
// Story-javob kartasidagi kichik media ko'rinishi o'lchami.
private val StoryThumbSize = 36.dp
// Vertikal dekor chiziq kengligi.
private val ReplyBarWidth = 2.dp
/**
 * Height of the vertical bar in a reply strip. The story strip uses StoryThumbSize instead so its
 * bar matches the thumbnail.
 */
private val ReplyBarHeight = 28.dp
/**
 * Width fractions, one for each placeholder bubble, so the shimmer block looks like real chat lines.
 */
private val SkeletonWidths = listOf(0.55f, 0.4f, 0.7f, 0.35f, 0.6f)
/** Height of a single skeleton bubble. */
private val SkeletonBubbleHeight = 44.dp

/**
 * Ochiq suhbat: [ChatDetailViewModel] suhbat bo'yicha kalitlanadi (kontaktdan ochilgan shaxsiy
 * suhbatda hali id yo'q — hamkor user id'si). Har safar ko'rsatilganda tarix qayta yuklanadi.
 */
@Composable
internal fun ChatDetailRoute(
    chat: OpenChat,
    onBack: () -> Unit,
    model: ChatDetailViewModel = hiltViewModel(key = "chat-${chat.chatId ?: "u${chat.otherUserId}"}"),
) {
    // Collected with lifecycle awareness, so upstream emissions pause while the screen is below
    // the started state.
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on the model, so a different chat key produces a new model: the old one gets onClose
    // and the new one gets onOpen. A changed chat that maps to the same model does not call onOpen
    // again.
    DisposableEffect(model) {
        model.onOpen(chat)
        onDispose { model.onClose() }
    }
    // Routes the system back gesture to the same callback as the header arrow, so both leave the
    // chat the same way.
    BackHandler(onBack = onBack)
    // Title and searchName both come from chat.title. The subtitle is the model's presence label
    // and not a value stored on the chat.
    ChatDetailScreen(
        title = chat.title,
        searchName = chat.title,
        subtitle = state.presenceLabel,
        avatarUrl = chat.avatarUrl,
        kind = chat.kind,
        state = state,
        onBack = onBack,
        onDraftChange = model::onDraftChange,
        onSend = model::onSend,
        onReplySelect = model::onReplySelect,
        onRetrySend = model::onRetrySend,
        onReplyCancel = model::onReplyCancel,
        onLoadMore = model::onLoadMore,
        onRetry = model::onRetry,
        onMessageLongPress = model::onMessageLongPress,
        onActionsDismiss = model::onActionsDismiss,
        onReact = model::onReact,
        onEditStart = model::onEditStart,
        onEditCancel = model::onEditCancel,
        onDelete = model::onDelete,
        onForwardStart = model::onForwardStart,
        onForwardConfirm = model::onForwardConfirm,
        onForwardDismiss = model::onForwardDismiss,
        onProfileOpen = model::onProfileOpen,
        onMemberProfileOpen = model::onMemberProfileOpen,
        onProfileDismiss = model::onProfileDismiss,
        onProfileBlockToggle = model::onProfileBlockToggle,
        onMembersOpen = model::onMembersOpen,
        onMembersDismiss = model::onMembersDismiss,
        onMembersSearch = model::onMembersSearch,
    )
}

/**
 * Stateless screen body: everything it shows comes from its parameters, and every action goes out
 * through a callback. Its only local state is list scroll position, the highlight holder, the
 * coroutine scope and the first-scroll flag. The content area picks exactly one of skeleton,
 * error, empty or list in that order, so loading hides a pending error. The composer appears only
 * when state.canSendToChat is true. The four sheets are drawn after the column inside the outer
 * Box, so they sit above the conversation.
 */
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
    // Created here rather than inside the list, so the scroll effects below and the item content
    // share one position object.
    val listState = rememberLazyListState()
    // Scope tied to this composition, handed to the item content so it can launch scroll work from
    // click handlers.
    val scope = rememberCoroutineScope()
    // Captured during composition because the copy action below runs later in a plain lambda,
    // outside composable scope.
    val clipboard = LocalClipboardManager.current
    // Drop duplicate ids so the lazy list keys stay unique.
    val messages = remember(state.messages) { state.messages.distinctBy { it.id } }
    // Kept as a MutableState object rather than a delegated var, so the same holder can be passed
    // to the item content and written there.
    val highlightedId = remember { mutableStateOf<Int?>(null) }

    // Keyed on the newest message id, so the list scrolls to the bottom only when a message is
    // appended at the end. Prepending older history keeps the last id, so it does not jump.
    // The first page jumps without animation: the older page it asks for at once is prepended
    // while an animation would still head for the old index, stopping mid-history.
    var scrolledToEnd by remember { mutableStateOf(false) }
    // Example: with 30 loaded messages, the first non-empty emission snaps to index 29 and sets
    // the flag; a new message id 31 appended later re-keys the effect and animates to the new last
    // index. An empty list leaves the flag false, so the first real page still snaps.
    LaunchedEffect(messages.lastOrNull()?.id) {
        if (messages.isNotEmpty()) {
            if (scrolledToEnd) listState.animateScrollToItem(messages.lastIndex) else listState.scrollToItem(messages.lastIndex)
            // Set only after the first scroll, so each later change of the newest id animates
            // instead of snapping.
            scrolledToEnd = true
        }
    }

    // Keyboard inset height in pixels, read during composition, so every change recomposes and
    // re-keys the effect below.
    val imeHeight = WindowInsets.ime.getBottom(LocalDensity.current)
    // Whenever the keyboard height changes while it is open, the list snaps to the newest message
    // so the end of the chat stays above the keyboard. A closing keyboard, with height 0, leaves
    // the position alone.
    LaunchedEffect(imeHeight) {
        if (imeHeight > 0 && messages.isNotEmpty()) {
            listState.scrollToItem(messages.lastIndex)
        }
    }

    // Id of the oldest loaded message while the list is scrolled near the top, otherwise null.
    val topMessageId by remember(messages) {
        // Computed only from the raw list index, which counts the loading-more row when it is
        // shown. Example: at index 2 with 40 messages, the value is the id of messages[0]; after
        // scrolling to index 3 it turns null.
        derivedStateOf {
            if (listState.firstVisibleItemIndex <= LoadMoreThreshold) messages.firstOrNull()?.id else null
        }
    }
    // Fires when the list reaches the top and again each time a prepended page brings a new oldest
    // id while still near the top. If paging adds nothing, the id stays the same and no further
    // request is made until the user scrolls away and back.
    LaunchedEffect(topMessageId) {
        if (topMessageId != null) {
            onLoadMore()
        }
    }

    // Outer Box layers the sheets over the column; the column applies status-bar and keyboard
    // padding so the header and composer stay visible.
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surfaceApp)
                .statusBarsPadding()
                .imePadding(),
        ) {
            // Header tap by chat kind: Personal opens the profile lookup by the title, Group opens
            // the member list, and Complaint passes null, which leaves the title area inert.
            val onHeaderClick: (() -> Unit)? =
                when (kind) {
                    ChatKind.Personal -> { { onProfileOpen(searchName) } }
                    ChatKind.Group -> onMembersOpen
                    ChatKind.Complaint -> null
                }
            ChatDetailHeader(title, subtitle, state.typingLabel, avatarUrl, kind, onBack, onHeaderClick)

            // Takes all height left between the header and the composer, so the composer stays
            // pinned to the bottom.
            Box(modifier = Modifier.weight(1f)) {
                // Branch order sets precedence: loading wins over error, error over empty, and
                // only a loaded, error-free, non-empty list reaches the LazyColumn.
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
                            // Calls onRetry, which is separate from onRetrySend: this one reloads
                            // the conversation, while the other resends a single failed message.
                            SecondaryButton("Qayta urinish", onRetry)
                        }
                    // Reached only after loading ends without error and the deduplicated list is
                    // empty.
                    messages.isEmpty() -> EmptyConversation()
                    else ->
                        LazyColumn(
                            state = listState,
                            contentPadding = PaddingValues(horizontal = Spacing.s4, vertical = Spacing.s3),
                            verticalArrangement = Arrangement.spacedBy(Spacing.s1),
                        ) {
                            // Extra row at the very top while an older page is loading. It shifts
                            // every message index by one while present, which the threshold check
                            // above sees as raw indices.
                            if (state.isLoadingMore) {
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
                            // Built once per list-scope composition from the current messages,
                            // kind, callbacks, highlight holder, scope, state and list state, then
                            // invoked for each index.
                            val content = ItemsIndexedContent(
                                messages,
                                messages,
                                kind,
                                onMessageLongPress,
                                onRetrySend,
                                onReact,
                                highlightedId,
                                scope,
                                state,
                                listState,
                            )
                            // The content object is called from a lambda; the lazy list cannot take
                            // it directly as the item content.
                            items(
                                count = messages.size,
                                key = { index -> messages[index].id },
                            ) { index -> content(this, index) }
                        }
                }
            }

            // The sending capability decides between the composer and the locked notice;
            // state.canSend only enables the send button inside the composer.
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
                // Takes the composer's place, so neither a draft field nor a send button exists
                // while sending is disallowed.
                ReadOnlyNotice()
            }
        }

        // The actions sheet receives canSendToChat along with the callbacks. The copy action is
        // built here because it needs the clipboard from this composition.
        MessageActionsSheet(
            state.actionsFor,
            state.canSendToChat,
            onReplySelect,
            onEditStart,
            onForwardStart,
            onDelete,
            { message ->
                clipboard.setText(AnnotatedString(message.text ?: ""))
                // Closes the actions sheet after copying. A message with no text copies an empty
                // string rather than skipping the copy.
                onActionsDismiss()
            },
            onReact,
            onActionsDismiss,
        )
        // Forward picker driven by state.forwarding; confirming passes an Int, and dismiss goes to
        // a separate callback.
        ForwardSheet(state.forwarding, state.forwardTargets, onForwardConfirm, onForwardDismiss)
        // Member list overlay for group chats; the chat title is passed so the list can show it,
        // and picking a member routes to the member profile callback.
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
        // The block toggle is withheld, passed as null, for complaint chats and for the user's own
        // profile; every other profile gets the toggle callback.
        ContactProfileScreen(
            state.profile,
            onProfileDismiss,
            isLoading = state.isProfileLoading,
            isBlocked = state.isProfileBlocked,
            onBlockToggle = if (kind == ChatKind.Complaint || state.isOwnProfile) null else onProfileBlockToggle,
        )
    }
}

// Header composable of the chat detail screen:
// a back button, the avatar, and the title with its subtitle or typing line.
@Composable
private fun ChatDetailHeader(
  title: String,
  subtitle: String?,
  typing: String?,
  avatarUrl: String?,
  kind: ChatKind,
  onBack: () -> Unit,
  onHeaderClick: (() -> Unit)? = null
) {
  // Fixed single-row bar: a back target of touch size on the left, then a weighted area holding
  // the avatar and the text column.
  Row(
    Modifier
      .fillMaxWidth()
      .background(Palette.surfaceCard)
      .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Touch-sized circle around a smaller icon, so the tap area is larger than the drawn glyph. It
    // is clipped so the ripple stays round.
    Box(
      Modifier
        .size(Sizing.controlMdTouch)
        .clip(CircleShape)
        .clickable(onClick = onBack),
      contentAlignment = Alignment.Center
    ) {
      Icon(
        imageVector = Lucide.ArrowLeft,
        contentDescription = "Orqaga",
        modifier = Modifier.size(Sizing.iconMd),
        tint = Palette.textStrong
      )
    }
    // The title area is clickable only when [onHeaderClick] is given.
    val headerClickModifier =
      if (onHeaderClick != null) {
        // Null interaction source and indication give a tap with no ripple over the whole title
        // area.
        Modifier.clickable(interactionSource = null, indication = null, onClick = onHeaderClick)
      } else {
        Modifier
      }
    // Weighted so it takes the width left after the back button; the click modifier comes before
    // padding, so the padded area is tappable too.
    Row(
      modifier =
      Modifier
        .weight(1f)
        .then(headerClickModifier)
        .padding(vertical = Spacing.s1),
      horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Per-kind avatar: photo if [avatarUrl] resolved, otherwise a glyph
      // tinted to the kind (person initial / primary chip for group /
      // warning chip for complaint).
      Box(
        Modifier
          .size(HeaderAvatarSize)
          .clip(CircleShape)
          .background(
            when (kind) {
              // Background shows only where the image does not cover it or when no URL is given;
              // each kind gets its own tint.
              ChatKind.Personal -> Palette.surfaceSunken
              ChatKind.Group -> Palette.primary100
              ChatKind.Complaint -> Palette.warning100
            }
          ),
        contentAlignment = Alignment.Center
      ) {
        // A non-null URL always wins over the glyph, even if loading fails; the fallback is chosen
        // only by URL presence.
        if (avatarUrl != null) {
          AppAsyncImage(
            url = avatarUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
          )
        } else {
          when (kind) {
            ChatKind.Complaint ->
              Icon(
                imageVector = Lucide.ShieldQuestion,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.warning600
              )
            ChatKind.Group ->
              Icon(
                imageVector = Lucide.Users,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.primary600
              )
            // First character of the title, uppercased. An empty title gives an empty circle with
            // no letter.
            ChatKind.Personal ->
              Text(
                text = title.take(1).uppercase(),
                color = Palette.textSecondary,
                style = AppType.label
              )
          }
        }
      }
      // Weighted so a long title ellipsizes instead of pushing the row past the screen edge.
      Column(
        Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(
          text = title,
          color = Palette.textStrong,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = AppType.h3Mobile
        )
        // [typing] takes precedence over [subtitle]; both are single-line with ellipsis.
        val sub = typing ?: subtitle
        // The second line is omitted entirely when both typing and subtitle are null, so the title
        // then sits alone.
        if (sub != null) {
          // Color tells the two apart: the primary color while the typing line is shown, muted for
          // presence.
          Text(
            text = sub,
            color = if (typing != null) Palette.primary600 else Palette.textMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppType.caption
          )
        }
      }
    }
  }
}

/**
 * Draws one chat bubble, aligned end for the user's own messages and start for others. Top to
 * bottom it stacks an optional sender name, forwarded mark, reply strip, story strip, image, voice
 * row and text, then a footer with reactions, edited mark, time and delivery icons for the user's
 * own messages. Tapping retries only a Failed message, long press opens actions, and both are
 * disabled while Sending. The background animates toward a flash color while highlighted is true.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MessageBubble(
    message: ChatMessage,
    showSender: Boolean,
    isGroup: Boolean,
    highlighted: Boolean,
    onLongPress: () -> Unit,
    onRetry: () -> Unit,
    onReactionClick: (emoji: String) -> Unit,
    onReplyStripClick: (() -> Unit)? = null,
) {
    // Drives alignment, tail side, colors, the border and whether delivery icons appear.
    val mine = message.isMine
    // Tail: smaller bottom corner on the bubble's own side.
    val shape = RoundedCornerShape(
        topStart = BubbleRadius,
        topEnd = BubbleRadius,
        bottomEnd = if (mine) BubbleTailRadius else BubbleRadius,
        bottomStart = if (mine) BubbleRadius else BubbleTailRadius,
    )
    // Bubble colors read straight from the palette.
    val baseColor = if (mine) Palette.primary600 else Palette.surfaceCard
    // Darker shade used only as the highlight target; the animation returns to the base color once
    // highlighted turns false.
    val flashColor = if (mine) Palette.primary800 else Palette.neutral200
    // Brief tinted-bubble flash while the message is highlighted.
    val bg by animateColorAsState(
        targetValue = if (highlighted) flashColor else baseColor,
        animationSpec = tween(Motion.normalMs),
        label = "replyHighlight",
    )

    // Full-width row so the bubble can sit at either edge; the bubble itself stays at most
    // BubbleMaxWidth wide.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Modifier order matters here: alpha dims everything including the border, clip precedes
        // background and the click ripple, and padding comes last so the whole bubble is tappable.
        Column(
            modifier = Modifier
                .widthIn(max = BubbleMaxWidth)
                .alpha(if (message.delivery == DeliveryStatus.Sending) SendingAlpha else 1f)
                .clip(shape)
                .background(bg)
                // Incoming bubbles get a hairline border.
                .then(if (mine) Modifier else Modifier.border(Sizing.borderWidth, Palette.borderSubtle, shape))
                .combinedClickable(
                    enabled = message.delivery != DeliveryStatus.Sending,
                    onClick = { if (message.delivery == DeliveryStatus.Failed) onRetry() },
                    onLongClick = onLongPress,
                )
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        ) {
            // Shown only when the caller asks for it and a name exists. A masked name is shown as
            // given, in the warning color, and is never passed through formatPersonName.
            if (showSender && message.senderName != null) {
                Text(
                    if (message.isMasked) message.senderName else message.senderName.formatPersonName(),
                    style = AppType.label.copy(fontWeight = FontWeight.SemiBold),
                    color = if (message.isMasked) Palette.warning600 else Palette.primary600,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
            }
            // Marker line above the content. Its color follows the bubble side for contrast on
            // dark or light backgrounds.
            if (message.isForwarded) {
                Text(
                    "Ko'chirilgan xabar",
                    style = AppType.caption,
                    color = if (mine) Palette.primary200 else Palette.textMuted,
                )
                Spacer(Modifier.height(2.dp))
            }
            // Quoted message; tapping it calls onReplyStripClick when the caller gives one, and
            // otherwise the strip is not clickable.
            message.replyTo?.let {
                ReplyStrip(
                    senderName = it.senderName,
                    text = it.text,
                    onDark = mine,
                    onClick = onReplyStripClick,
                )
                Spacer(Modifier.height(Spacing.s1))
            }
            // Story-reply banner — rendered above the bubble body.
            message.storyRef?.let {
                // Story context, drawn after any reply strip, so a message with both shows the
                // reply strip first.
                StoryReplyStrip(ref = it, onDark = mine)
                Spacer(Modifier.height(Spacing.s1))
            }
            // Image message — full-width rounded image.
            if (message.type == MessageType.Image && message.fileUrl != null) {
                // Requires both the Image type and a URL; an Image message without a URL shows no
                // image at all.
                AppAsyncImage(
                    message.fileUrl,
                    null,
                    Modifier
                        .fillMaxWidth()
                        .height(ImageHeight)
                        .clip(RoundedCornerShape(Radius.sm)),
                )
                // Gap only when caption text follows, so an image-only bubble ends straight at the
                // footer.
                if (message.text != null) Spacer(Modifier.height(Spacing.s2))
            }
            // Voice message — mic icon + label.
            if (message.type == MessageType.Voice) {
                // Voice messages show only an icon and a fixed label here; there is no playback
                // control in this bubble.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Lucide.Mic,
                        contentDescription = null,
                        tint = if (mine) Palette.textOnColor else Palette.primary600,
                        modifier = Modifier.size(Sizing.iconMd),
                    )
                    Text(
                        "Ovozli xabar",
                        style = AppType.body,
                        color = if (mine) Palette.textOnColor else Palette.textPrimary,
                    )
                }
                if (message.text != null) Spacer(Modifier.height(Spacing.s2))
            }
            // Rendered for any message type whenever text is non-null, so it acts as the caption
            // under an image or voice row.
            if (message.text != null) {
                Text(
                    message.text,
                    style = AppType.body,
                    color = if (mine) Palette.textOnColor else Palette.textPrimary,
                )
            }
            Spacer(Modifier.height(2.dp))
            // Footer aligned to the end of the bubble column, with reactions before the edited
            // mark, time and status.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.align(Alignment.End),
            ) {
                // Each reaction chip reports its own emoji back through onReactionClick.
                message.reactions.forEach { reaction ->
                    ReactionChip(
                        reaction = reaction,
                        onDark = mine,
                        onClick = { onReactionClick(reaction.emoji) },
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    if (message.isEdited) {
                        Text(
                            "tahrirlangan",
                            style = AppType.caption,
                            color = if (mine) Palette.primary200 else Palette.textDisabled,
                        )
                    }
                    message.time?.let {
                        Text(
                            it,
                            style = AppType.caption,
                            color = if (mine) Palette.primary200 else Palette.textMuted,
                        )
                    }
                    // Delivery icons appear only on the user's own messages; incoming bubbles end
                    // at the time.
                    if (mine) {
                        when (message.delivery) {
                            // Clock while sending; the whole bubble is also dimmed and its clicks
                            // disabled in this state.
                            DeliveryStatus.Sending -> Icon(
                                imageVector = Lucide.Clock,
                                contentDescription = "Yuborilmoqda",
                                tint = Palette.primary200,
                                modifier = Modifier.size(Sizing.iconXs),
                            )
                            // Alert icon; tapping the bubble in this state calls onRetry.
                            DeliveryStatus.Failed -> Icon(
                                imageVector = Lucide.CircleAlert,
                                contentDescription = "Yuborilmadi",
                                tint = Palette.error200,
                                modifier = Modifier.size(Sizing.iconXs),
                            )
                            // Group example: readCount 3 shows the number 3 followed by the double
                            // check. A personal chat with isRead true shows the double check with
                            // no number; zero reads shows a single check.
                            DeliveryStatus.Sent -> {
                                // Group: read-receipt count precedes the check.
                                if (isGroup && message.readCount > 0) {
                                    Text(
                                        message.readCount.toString(),
                                        style = AppType.caption,
                                        color = Palette.textOnColor,
                                    )
                                }
                                // Single ✓ (delivered) → double ✓✓ (read) on own outgoing.
                                val read = message.isRead || message.readCount > 0
                                // Double check and on-color tint when read, single check and
                                // lighter tint when not.
                                Icon(
                                    imageVector = if (read) Lucide.CheckCheck else Lucide.Check,
                                    contentDescription = if (read) "O'qildi" else "Yuborildi",
                                    tint = if (read) Palette.textOnColor else Palette.primary200,
                                    modifier = Modifier.size(Sizing.iconXs),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}


// Forwards a tap on a reaction as its emoji.
private fun messageBubbleReactionClick(
    onClick: (String) -> Unit,
    reaction: MessageReaction,
) {
    onClick(reaction.emoji)
}

/**
 * Pill showing one emoji with its count. Clip comes before clickable so the ripple stays inside
 * the rounded shape, and the background is drawn after that. The onDark flag picks colors that
 * work inside the user's own darker bubble.
 */
@Composable
private fun ReactionChip(
    reaction: MessageReaction,
    onDark: Boolean,
    onClick: () -> Unit,
) {
    // Padding comes last, so the tap target covers the emoji, the count and the space between
    // them.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .clickable(onClick = onClick)
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = ReactionChipPadding),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(reaction.emoji, style = AppType.bodySmall)
        Text(
            reaction.count.toString(),
            style = AppType.caption,
            color = if (onDark) Palette.textOnColor else Palette.textSecondary,
        )
    }
}

/**
 * Compact quote of a replied-to message: a vertical accent bar, a sender line and an optional
 * one-line text. A null sender falls back to a fixed label instead of leaving the line blank. The
 * strip becomes clickable only when onClick is non-null; the click sits after the background and
 * before padding, so the padded area responds too.
 */
@Composable
private fun ReplyStrip(
    senderName: String?,
    text: String?,
    onDark: Boolean,
    onClick: (() -> Unit)? = null,
) {
    // Built outside the chain so a null callback adds no click semantics or ripple at all.
    val clickModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .then(clickModifier)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // Fixed-size accent bar; its color flips with onDark to contrast with the strip
        // background.
        Box(
            modifier = Modifier
                .width(ReplyBarWidth)
                .height(ReplyBarHeight)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Formats the sender through formatPersonName, or shows the fixed fallback label when
            // the sender is null.
            val safeName = senderName?.let { it.formatPersonName() } ?: "Xabar"
            Text(
                safeName,
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                color = if (onDark) Palette.textOnColor else Palette.primary600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The preview line is optional; a strip without text shows only the sender line.
            if (text != null) {
                Text(
                    text,
                    style = AppType.caption,
                    color = if (onDark) Palette.primary200 else Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Banner for a message that replies to a story. It shows a text notice when the story has expired
 * or has no media, a play glyph for video without loading it, and otherwise a small image
 * thumbnail. The bar height matches the thumbnail so both stand the same height. A trailing label
 * is always shown.
 */
@Composable
private fun StoryReplyStrip(ref: StoryRef, onDark: Boolean) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Dekor chiziq.
        Box(
            Modifier
                .width(ReplyBarWidth)
                .height(StoryThumbSize)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        // Copied into a local so the null check below smart-casts it for the image call.
        val mediaUrl = ref.mediaUrl
        // Expiry is checked first, so an expired story shows the notice even if a media URL is
        // still present.
        if (ref.expired || mediaUrl == null) {
            Text(
                "Story muddati tugagan",
                color = if (onDark) Palette.primary200 else Palette.textMuted,
                style = AppType.caption,
            )
        } else if (ref.isVideo) {
            // Video uchun rasm o'rniga play belgisi ko'rsatiladi.
            Box(
                modifier = Modifier
                    .size(StoryThumbSize)
                    .clip(RoundedCornerShape(Radius.xs))
                    .background(if (onDark) Palette.primary600 else Palette.surfaceCard),
                contentAlignment = Alignment.Center,
            ) {
                // Video stories get only this icon; no video frame is fetched.
                Icon(
                    Lucide.Play,
                    contentDescription = "Video story",
                    modifier = Modifier.size(Sizing.iconSm),
                    tint = if (onDark) Palette.textOnColor else Palette.primary600,
                )
            }
        } else {
            // Plain image thumbnail at the same size as the video placeholder, so both branches
            // keep the same layout.
            AppAsyncImage(
                mediaUrl,
                "Story",
                Modifier.size(StoryThumbSize).clip(RoundedCornerShape(Radius.xs)),
            )
        }
        // Trailing label, always present whichever media branch ran above.
        Text(
            "Story",
            color = if (onDark) Palette.textOnColor else Palette.primary600,
            style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

// Faqat o'qish rejimi haqida ogohlantirish: qulf belgisi va matn.
@Composable
private fun ReadOnlyNotice() {
    // Navigation-bar padding keeps the notice above the system bar, since it takes the composer's
    // bottom slot.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .navigationBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative lock glyph with no content description, since the text next to it carries the
        // meaning.
        Icon(Lucide.Lock, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        Text(
            "Bu guruhga faqat rahbariyat yozadi",
            color = Palette.textMuted,
            style = AppType.caption,
            textAlign = TextAlign.Center,
        )
    }
}

// The message composer: the draft field and the send button, with the optional
// error, edit and reply bars above them.
@Composable
private fun MessageComposer(
    draft: String,
    replyTo: ReplyPreview?,
    editing: Boolean,
    canSend: Boolean,
    sendError: String?,
    onDraftChange: (String) -> Unit,
    onSend: () -> Unit,
    onReplyCancel: () -> Unit,
    onEditCancel: () -> Unit,
) {
    // Navigation-bar padding is applied to the column, so every bar and the input row sit above
    // the system bar.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(Palette.surfaceCard)
                .navigationBarsPadding(),
    ) {
        // --- Error surface (anchored directly above the input) ---
        AnimatedVisibility(
            visible = sendError != null,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            // orEmpty keeps this line valid while the bar animates out after sendError has already
            // turned null.
            Text(
                text = sendError.orEmpty(),
                color = Palette.errorTextOnWhite,
                style = AppType.caption,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(Palette.error50)
                        .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
            )
        }

        // --- "Tahrirlash" preview surface ---
        AnimatedVisibility(visible = editing, enter = expandVertically() + fadeIn(), exit = shrinkVertically() + fadeOut()) {
            // Edit bar with a cancel button; it is driven only by the editing flag and shows no
            // preview of the message.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = Spacing.s4, end = Spacing.s2, top = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Lucide.Pencil,
                    contentDescription = null,
                    tint = Palette.primary600,
                    modifier = Modifier.size(Sizing.iconSm),
                )
                Spacer(Modifier.width(Spacing.s2))
                Text(
                    text = "Xabarni tahrirlash",
                    style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = Palette.primary600,
                    modifier = Modifier.weight(1f),
                )
                // Touch-sized circular target around a smaller X glyph, so cancelling is easy to
                // hit.
                Box(
                    modifier =
                        Modifier
                            .size(Sizing.controlSmTouch)
                            .clip(CircleShape)
                            .clickable(onClick = onEditCancel),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Lucide.X,
                        contentDescription = "Tahrirlashni bekor qilish",
                        tint = Palette.textMuted,
                        modifier = Modifier.size(Sizing.iconSm),
                    )
                }
            }
        }

        // --- Reply quote surface ---
        AnimatedVisibility(
            visible = replyTo != null,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            // Renders only while the preview is non-null; the bar receives the AnimatedVisibility
            // scope it is declared on.
            replyTo?.let { preview ->
                ReplyPreviewBar(
                    preview = preview,
                    onCancel = onReplyCancel,
                )
            }
        }

        // --- Input row ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(Spacing.s3),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            // Weighted so the send button keeps its fixed size and the field takes the rest.
            // Bottom alignment keeps the button level with the last line as the field grows.
            ChatInputField(
                value = draft,
                onValueChange = onDraftChange,
                placeholder = "Xabar yozing",
                modifier = Modifier.weight(1f),
            )
            // Enabled state comes from canSend alone; an empty or blank draft is disabled only if
            // the model reports it that way.
            SendButton(canSend, onSend)
        }
    }
}

// Reply-preview bar shown above the message input, with a button that cancels the reply.
@Suppress("FunctionName")
@Composable
internal fun AnimatedVisibilityScope.ReplyPreviewBar(
    preview: ReplyPreview?,
    onCancel: () -> Unit,
) {
    // Padding has no bottom inset, so the bar sits directly on the input row below it.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = Spacing.s4,
                    end = Spacing.s2,
                    top = Spacing.s2,
                ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Lucide.CornerUpLeft,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconSm),
            tint = Palette.primary600,
        )
        Spacer(Modifier.width(Spacing.s2))
        Column(Modifier.weight(1f)) {
            // A missing preview or sender falls back to a fixed label; a present sender goes
            // through formatPersonName.
            Text(
                text = preview?.senderName?.formatPersonName() ?: "Xabarga javob",
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                color = Palette.primary600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The second line appears only when the preview carries text.
            preview?.text?.let {
                Text(
                    text = it,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Cancel target of touch size, clipped to a circle so the ripple matches.
        Box(
            modifier =
                Modifier
                    .size(Sizing.controlSmTouch)
                    .clip(CircleShape)
                    .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.X,
                contentDescription = "Bekor qilish",
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
        }
    }
}

/**
 * Round send button sized to the field height so it lines up with the input. One flag controls its
 * color, icon tint and whether clicks fire; when disabled the click is ignored rather than
 * removed, so the layout does not change.
 */
@Suppress("FunctionName")
@Composable
private fun SendButton(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .size(Sizing.fieldHeight)
                .clip(CircleShape)
                .background(if (enabled) Palette.primary600 else Palette.surfaceSunken)
                .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Lucide.SendHorizontal,
            contentDescription = "Yuborish",
            modifier = Modifier.size(Sizing.iconMd),
            tint = if (enabled) Palette.textOnColor else Palette.textDisabled,
        )
    }
}

/**
 * Placeholder list shown while the first page loads. Each entry in SkeletonWidths becomes one
 * shimmer bar of fixed height and bubble radius, so the entry count sets the number of bars. Odd
 * indices align to the end, mimicking alternating incoming and outgoing bubbles.
 */
@Composable
private fun MessagesSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
        horizontalAlignment = Alignment.Start,
    ) {
        // fillMaxWidth(fraction) takes that share of the row width. Example: index 1 has fraction
        // 0.4 and, being odd, a 40%-wide bar on the right.
        SkeletonWidths.forEachIndexed { index, fraction ->
            // Alternate inbound/outbound so the skeleton mirrors the
            // real bubble layout.
            val alignRight = index % 2 != 0
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = if (alignRight) Arrangement.End else Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                ShimmerBox(
                    Modifier.fillMaxWidth(fraction),
                    SkeletonBubbleHeight,
                    BubbleRadius,
                )
            }
        }
    }
}

/**
 * Centered two-line placeholder shown when loading finished without error and the deduplicated
 * list is empty. It has no action of its own; the composer below, when present, is the way to
 * start.
 */
@Composable
private fun EmptyConversation() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Xabarlar yo'q", color = Palette.textStrong, style = AppType.h3Mobile)
        Text(
            "Birinchi xabarni yozing",
            color = Palette.textMuted,
            style = AppType.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
