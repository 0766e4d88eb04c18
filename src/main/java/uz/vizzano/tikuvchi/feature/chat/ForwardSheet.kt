/*
 * Shows a modal bottom sheet for choosing which chat a message is forwarded to. ForwardSheet
 * composes nothing when no message is given. Otherwise it shows a title, then either a shimmer
 * placeholder grid while the target list is empty or a four-column scrolling grid of tiles. Each
 * tile draws its avatar through ForwardAvatar and passes the tapped chat's id to onSelect.
 * Selecting a chat does not close the sheet here; it disappears only through onDismiss or when the
 * caller passes a null message.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldQuestion
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Users
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.ChatSummary
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Shared by the real grid and the skeleton, so each placeholder row has as many cells as a real
 * row.
 */
private const val ForwardColumns = 4
private const val SkeletonRows = 3
private const val TileNameLines = 2
/**
 * Caps the grid's height; a longer target list scrolls inside the grid instead of making the sheet
 * taller.
 */
private val GridMaxHeight: Dp = 400.dp
private val AvatarSize: Dp = 56.dp
/** Fixed name-block height so 1-line and 2-line names
 *  reserve the same space and the columns stay aligned. */
private val TileNameHeight: Dp = 32.dp

/** Pick which chat a message should be forwarded to. Renders a skeleton while
 *  [targets] is empty. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForwardSheet(
    message: ChatMessage?,
    targets: List<ChatSummary>,
    onSelect: (chatId: Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early also drops the remembered sheet state, so every non-null message opens a
    // newly created sheet.
    if (message == null) return
    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping at a
    // half-open state first.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = Palette.surfaceCard,
    ) {
        // Keeps the last row and the skeleton clear of the system navigation bar at the bottom of
        // the screen.
        Column(Modifier.navigationBarsPadding()) {
            Text(
                "Qaysi chatga yuborilsin?",
                style = AppType.h2Mobile,
                color = Palette.textStrong,
                modifier = Modifier.padding(horizontal = Spacing.s4),
            )
            Spacer(Modifier.height(Spacing.s3))
            // Loading and a genuinely empty list are not told apart; both show the placeholder.
            if (targets.isEmpty()) {
                ForwardSkeleton()
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(ForwardColumns),
                    modifier = Modifier.heightIn(max = GridMaxHeight),
                    // Padding inside the grid content so it scrolls with the items.
                    contentPadding = PaddingValues(horizontal = Spacing.s2, vertical = Spacing.s2),
                ) {
                    // Keying by chat id keeps each tile tied to its chat when the list changes
                    // order. Lazy grids reject duplicate keys, so every target id must be unique.
                    items(targets, key = { it.id }) { summary ->
                        ForwardTile(summary) { onSelect(summary.id) }
                    }
                }
            }
        }
    }
}

/** One target tile: avatar + (fixed-height) 1–2 line name. */
@Composable
private fun ForwardTile(summary: ChatSummary, onClick: () -> Unit) {
    // Clipping before clickable keeps the press ripple inside the rounded corners. Padding comes
    // after clickable, so the padded area is also tappable.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.lg))
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s1, vertical = Spacing.s2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ForwardAvatar(summary)
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = summary.displayName,
            style = AppType.caption,
            color = Palette.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = TileNameLines,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.height(TileNameHeight),
        )
    }
}

@Composable
private fun ForwardAvatar(summary: ChatSummary) {
    // This background sits under whichever content is drawn, the image or the icon. Complaint
    // chats are marked by this warning tint even when they have an image.
    val container = if (summary.kind == ChatKind.Complaint) Palette.warning100 else Palette.surfaceSunken
    Box(
        modifier = Modifier.size(AvatarSize).clip(CircleShape).background(container),
        contentAlignment = Alignment.Center,
    ) {
        // The local copy lets the nullable property smart-cast to non-null inside the branch.
        val image = summary.imageUrl
        if (image != null) {
            AppAsyncImage(
                url = image,
                contentDescription = null,
                modifier = Modifier.size(AvatarSize).clip(CircleShape),
            )
        } else {
            // This when has no else branch, so adding another ChatKind breaks compilation here
            // until it is given an icon.
            val icon = when (summary.kind) {
                ChatKind.Complaint -> Lucide.ShieldQuestion
                ChatKind.Group -> Lucide.Users
                ChatKind.Personal -> Lucide.User
            }
            // The warning tint matches the complaint container above; group and personal chats
            // share the muted tint.
            val tint = when (summary.kind) {
                ChatKind.Complaint -> Palette.warning600
                else -> Palette.textMuted
            }
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconMd),
                tint = tint,
            )
        }
    }
}

@Composable
private fun ForwardSkeleton() {
    Column(Modifier.padding(horizontal = Spacing.s3), verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
        // Three rows of four cells gives twelve placeholders. Each cell has weight 1f, so the four
        // cells split the row width equally.
        repeat(SkeletonRows) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s2)) {
                repeat(ForwardColumns) {
                    Column(
                        Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Same size as the real avatar.
                        ShimmerBox(Modifier.size(AvatarSize), AvatarSize, AvatarSize)
                        Spacer(Modifier.height(Spacing.s2))
                        // A bar 80% of the cell's width stands in for the chat name under the
                        // avatar.
                        ShimmerBox(Modifier.fillMaxWidth(0.8f), Spacing.s3)
                    }
                }
            }
        }
        // spacedBy also places an s3 gap before this spacer, so the space below the last row is s3
        // plus s4.
        Spacer(Modifier.height(Spacing.s4))
    }
}
