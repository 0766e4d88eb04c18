/*
 * Draws the chat tab from a ChatListUiState and sends every user action back through callbacks;
 * the only state it keeps is the list's scroll position. The screen stacks a header, an optional
 * search field, the caller's story rail, a section switcher and then exactly one of a skeleton, an
 * error block, an empty text or the chat list. ChatRow, ChatAvatar and UnreadBadge draw each
 * ChatSummary. The scroll position becomes an animated 0..1 value that is handed to storyRail.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.ShieldQuestion
import com.composables.icons.lucide.SquarePen
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Users
import com.composables.icons.lucide.X
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * The number of placeholder rows drawn while the list loads.
 */
private const val SkeletonCount = 7

/** Unread counts above this show as "99+". */
private const val MaxBadgeCount = 99

/**
 * Shared by real rows and skeleton rows, so the layout keeps its size when loading ends.
 */
private val ChatAvatarSize = 48.dp
/**
 * Used for both the minimum width and the height, so a one-digit badge is a circle and a wider
 * count becomes a pill.
 */
private val BadgeMinSize = 20.dp

/**
 * Chat tab: sarlavha (qidiruv, yangi suhbat / murojaat), story rail, bo'limlar va suhbatlar
 * ro'yxati. **State'siz** — holat [ChatListUiState]'dan keladi.
 *
 * [storyRail] gets the rail's progress: 1 while the list is at its top, 0 once it is scrolled.
 */
@Composable
fun ChatListScreen(
    state: ChatListUiState,
    onSectionSelect: (ChatSection) -> Unit,
    onToggleSearch: () -> Unit,
    onQueryChange: (String) -> Unit,
    onRetry: () -> Unit,
    onChatClick: (ChatSummary) -> Unit,
    onNewChatOpen: () -> Unit,
    onNewComplaintOpen: () -> Unit,
    modifier: Modifier = Modifier,
    storyRail: @Composable (progress: Float) -> Unit = {},
) {
    val listState = rememberLazyListState()
    // derivedStateOf recomposes readers only when the at-top flag flips, not on every scrolled
    // pixel.
    val atTop by remember {
        derivedStateOf { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 }
    }
    // Animates between 1 at the top and 0 once scrolled, instead of jumping.
    val railProgress by animateFloatAsState(if (atTop) 1f else 0f, label = "storyRailProgress")

    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        Header(
            isSearchOpen = state.isSearchOpen,
            // In the Anonim section the write action starts a complaint instead of a chat.
            isComplaints = state.section == ChatSection.Complaints,
            onToggleSearch = onToggleSearch,
            onWrite = if (state.section == ChatSection.Complaints) onNewComplaintOpen else onNewChatOpen,
        )
        if (state.isSearchOpen) {
            AppTextField(
                value = state.query,
                onValueChange = onQueryChange,
                placeholder = "Suhbatlarni qidirish",
                leadingIcon = Lucide.Search,
                modifier = Modifier.padding(horizontal = Spacing.s4),
            )
            Spacer(Modifier.height(Spacing.s3))
        }

        // The rail sits outside the LazyColumn, so it does not scroll away with the list; only its
        // progress changes.
        storyRail(railProgress)

        SectionSwitcher(
            section = state.section,
            onSelect = onSectionSelect,
            modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        )

        // Loading wins over error, and error over empty, as in the other tabs.
        when {
            state.isLoading -> ChatSkeleton()
            state.error != null -> ErrorBlock(state.error, onRetry)
            state.chats.isEmpty() -> EmptyBlock(
                text = when {
                    // A non-blank query takes priority for the empty message; otherwise the text
                    // depends on the section.
                    state.query.isNotBlank() -> "\"${state.query}\" bo'yicha suhbat topilmadi"
                    state.section == ChatSection.Complaints -> "Anonim murojaatlar yo'q"
                    else -> "Hozircha suhbatlar yo'q"
                },
            )
            else -> LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = mainTabContentBottomPadding),
            ) {
                // Keying rows by chat id keeps each row tied to its chat when the list reorders or
                // changes.
                items(state.chats, key = { it.id }) { chat ->
                    ChatRow(chat = chat, onClick = { onChatClick(chat) })
                }
            }
        }
    }
}

@Composable
private fun Header(
    isSearchOpen: Boolean,
    isComplaints: Boolean,
    onToggleSearch: () -> Unit,
    onWrite: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.s4, end = Spacing.s2, top = Spacing.s2, bottom = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted title takes the free width and pushes both actions to the end of the row.
        Text(
            text = "Chatlar",
            style = AppType.h2Mobile,
            color = Palette.textStrong,
            modifier = Modifier.weight(1f),
        )
        // While search is open, the same button shows X and closes it.
        HeaderAction(
            icon = if (isSearchOpen) Lucide.X else Lucide.Search,
            contentDescription = if (isSearchOpen) "Qidiruvni yopish" else "Qidirish",
            onClick = onToggleSearch,
        )
        HeaderAction(
            icon = if (isComplaints) Lucide.ShieldQuestion else Lucide.SquarePen,
            contentDescription = if (isComplaints) "Anonim murojaat" else "Yangi suhbat",
            onClick = onWrite,
        )
    }
}

@Composable
private fun HeaderAction(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    // Clipping to a circle before clickable keeps the press ripple round inside the touch-sized
    // box.
    Box(
        modifier = Modifier
            .size(Sizing.controlMdTouch)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription, tint = Palette.textStrong, modifier = Modifier.size(Sizing.iconMd))
    }
}

@Composable
private fun SectionSwitcher(
    section: ChatSection,
    onSelect: (ChatSection) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
    ) {
        // One equal-width segment for each ChatSection entry, in declaration order; only the
        // selected one gets the card background.
        ChatSection.entries.forEach { item ->
            val selected = item == section
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (selected) Palette.surfaceCard else Palette.surfaceSunken)
                    .clickable { onSelect(item) }
                    .padding(vertical = Spacing.s2),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = item.label,
                    style = AppType.label,
                    color = if (selected) Palette.textStrong else Palette.textMuted,
                )
            }
        }
    }
}

@Composable
private fun ChatRow(chat: ChatSummary, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChatAvatar(chat)
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = chat.displayName,
                    style = AppType.body.copy(fontWeight = if (chat.hasUnread) FontWeight.SemiBold else FontWeight.Medium),
                    color = Palette.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // Rows without a time show none, and the name takes the full width.
                if (chat.time != null) {
                    Text(
                        text = chat.time,
                        style = AppType.caption,
                        color = if (chat.hasUnread) Palette.primary600 else Palette.textMuted,
                        modifier = Modifier.padding(start = Spacing.s2),
                    )
                }
            }
            Spacer(Modifier.height(Spacing.s1))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // My own last message gets a tick in front, as in the conversation.
                if (chat.isOwnLastMessage) {
                    Icon(
                        Lucide.Check,
                        contentDescription = null,
                        tint = Palette.textMuted,
                        modifier = Modifier.padding(end = Spacing.s1).size(Sizing.iconSm),
                    )
                }
                // A chat with no last message shows a placeholder text.
                Text(
                    text = chat.lastMessage ?: "Xabarlar yo'q",
                    style = AppType.bodySmall,
                    color = if (chat.hasUnread) Palette.textPrimary else Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                // The badge shows only for unread chats, with the raw count capped by UnreadBadge.
                if (chat.hasUnread) {
                    UnreadBadge(chat.newMessageCount)
                }
            }
        }
    }
}

@Composable
private fun ChatAvatar(chat: ChatSummary) {
    // Complaint chats get the warning background, as in ForwardSheet.
    val container = if (chat.kind == ChatKind.Complaint) Palette.warning100 else Palette.surfaceSunken
    Box(
        modifier = Modifier
            .size(ChatAvatarSize)
            .clip(CircleShape)
            .background(container),
        contentAlignment = Alignment.Center,
    ) {
        // A chat image, when present, fills the circle; otherwise an icon for the chat's kind is
        // drawn.
        if (chat.imageUrl != null) {
            AppAsyncImage(
                url = chat.imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Icon(
                imageVector = when (chat.kind) {
                    ChatKind.Complaint -> Lucide.ShieldQuestion
                    ChatKind.Group -> Lucide.Users
                    ChatKind.Personal -> Lucide.User
                },
                contentDescription = null,
                tint = if (chat.kind == ChatKind.Complaint) Palette.warning600 else Palette.textMuted,
                modifier = Modifier.size(Sizing.iconLg),
            )
        }
    }
}

@Composable
private fun UnreadBadge(count: Int) {
    // The outer padding sits outside the colored pill, and the inner horizontal padding keeps
    // longer counts off its edges.
    Box(
        modifier = Modifier
            .padding(start = Spacing.s2)
            .widthIn(min = BadgeMinSize)
            .height(BadgeMinSize)
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.primary600)
            .padding(horizontal = Spacing.s1),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (count > MaxBadgeCount) "$MaxBadgeCount+" else count.toString(),
            style = AppType.caption,
            color = Palette.textOnColor,
        )
    }
}

@Composable
private fun ChatSkeleton() {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s4)) {
        repeat(SkeletonCount) {
            Row(
                Modifier.padding(horizontal = Spacing.s4),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShimmerBox(Modifier.size(ChatAvatarSize), ChatAvatarSize, ChatAvatarSize)
                Column(Modifier.weight(1f)) {
                    // Widths of half and 80% suggest a name line and a shorter preview line.
                    ShimmerBox(Modifier.fillMaxWidth(0.5f), 15.dp)
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(Modifier.fillMaxWidth(0.8f), 12.dp)
                }
            }
        }
    }
}

@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // Fills the space below the switcher and centers the icon, message and retry button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Lucide.CircleAlert, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text = message, color = Palette.textPrimary, style = AppType.body, textAlign = TextAlign.Center)
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}

@Composable
private fun EmptyBlock(text: String) {
    // Fills the width only, so the text sits just below the switcher rather than centered in the
    // screen.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(Spacing.s8),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = AppType.bodySmall,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}
