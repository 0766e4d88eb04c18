package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.CheckCheck
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Mic
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.DeliveryStatus
import uz.vizzano.tikuvchi.domain.chat.MessageReaction
import uz.vizzano.tikuvchi.domain.chat.MessageType
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Renders one chat message aligned to the sender's side. A tap only retries a Failed message, and
 * a long-press goes to onLongPress. The footer holds reactions, the edited label, the time and,
 * for own messages, the delivery state.
 */
@Composable
private fun MessageBubble(
    message: ChatMessage,
    showSender: Boolean,
    isGroup: Boolean,
    highlighted: Boolean,
    onLongPress: () -> Unit,
    onRetry: () -> Unit,
    onReactionClick: (emoji: String) -> Unit,
    onReplyStripClick: (() -> Unit)? = null,
) {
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
    val flashColor = if (mine) Palette.primary800 else Palette.neutral200
    // Brief tinted-bubble flash while the message is highlighted.
    val bg by androidx.compose.animation.animateColorAsState(
        targetValue = if (highlighted) flashColor else baseColor,
        animationSpec = androidx.compose.animation.core.tween(200),
        label = "replyHighlight",
    )

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Modifier order matters here. Clip comes before background so the fill and the click
        // ripple follow the tail shape. Padding comes last so the whole bubble, padding included,
        // is the touch target. While Sending, clicks and long-presses are both disabled.
        Column(
            modifier = Modifier
                .widthIn(max = BubbleMaxWidth)
                .alpha(if (message.delivery == DeliveryStatus.Sending) 0.65f else 1f)
                .clip(shape)
                .background(bg)
                // Incoming bubbles get a hairline border.
                .then(if (mine) Modifier else Modifier.border(Sizing.borderWidth, Palette.borderSubtle, shape))
                .combinedClickable(
                    enabled = message.delivery != DeliveryStatus.Sending,
                    onClick = { if (message.delivery == DeliveryStatus.Failed) onRetry() },
                    onLongClick = onLongPress,
                )
                .padding(horizontal = Spacing.S3, vertical = Spacing.S2),
        ) {
            // Masked senders are shown as stored, without formatPersonName, and in the warning
            // colour so they stand apart from real names.
            if (showSender && message.senderName != null) {
                androidx.compose.material3.Text(
                    if (message.isMasked) message.senderName else formatPersonName(message.senderName),
                    style = AppType.label.copy(fontWeight = FontWeight.SemiBold),
                    color = if (message.isMasked) Palette.warning600 else Palette.primary600,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
            }
            if (message.isForwarded) {
                androidx.compose.material3.Text(
                    "Ko'chirilgan xabar",
                    style = AppType.caption,
                    color = if (mine) Palette.primary200 else Palette.textMuted,
                )
                Spacer(Modifier.height(2.dp))
            }
            message.replyTo?.let {
                ReplyStrip(
                    senderName = it.senderName,
                    text = it.text,
                    mine = mine,
                    onClick = onReplyStripClick,
                )
                Spacer(Modifier.height(Spacing.S1))
            }
            // Story-reply banner — rendered above the bubble body.
            message.storyRef?.let {
                StoryReplyStrip(ref = it, mine = mine)
                Spacer(Modifier.height(Spacing.S1))
            }
            // Image message — full-width rounded image.
            if (message.type == MessageType.Image && message.fileUrl != null) {
                AppAsyncImage(
                    message.fileUrl,
                    null,
                    Modifier
                        .fillMaxWidth()
                        .height(ImageHeight)
                        .clip(RoundedCornerShape(Radius.sm)),
                )
                // This gap is added only when a caption follows, so an image-only bubble has no
                // trailing space.
                if (message.text != null) Spacer(Modifier.height(Spacing.S2))
            }
            // Voice message — mic icon + label.
            if (message.type == MessageType.Voice) {
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = Lucide.Mic,
                        contentDescription = null,
                        tint = if (mine) Palette.textOnColor else Palette.primary600,
                        modifier = Modifier.size(Sizing.iconMd),
                    )
                    androidx.compose.material3.Text(
                        "Ovozli xabar",
                        style = AppType.body,
                        color = if (mine) Palette.textOnColor else Palette.textPrimary,
                    )
                }
                if (message.text != null) Spacer(Modifier.height(Spacing.S2))
            }
            // Text is drawn for every type, so on Image and Voice messages it acts as a caption
            // under the media.
            if (message.text != null) {
                androidx.compose.material3.Text(
                    message.text,
                    style = AppType.body,
                    color = if (mine) Palette.textOnColor else Palette.textPrimary,
                )
            }
            // This gap is always added, so the footer keeps its spacing even when the bubble has
            // no body text.
            Spacer(Modifier.height(2.dp))
            androidx.compose.foundation.layout.Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.S2),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.align(Alignment.End),
            ) {
                // Reactions share the footer row and sit before the time and status, and the whole
                // row is aligned to the end edge.
                message.reactions.forEach { reaction ->
                    ReactionChip(
                        reaction = reaction,
                        mine = mine,
                        onClick = { onReactionClick(reaction.emoji) },
                    )
                }
                androidx.compose.foundation.layout.Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    if (message.isEdited) {
                        androidx.compose.material3.Text(
                            "tahrirlangan",
                            style = AppType.caption,
                            color = if (mine) Palette.primary200 else Palette.textDisabled,
                        )
                    }
                    message.time?.let {
                        androidx.compose.material3.Text(
                            it,
                            style = AppType.caption,
                            color = if (mine) Palette.primary200 else Palette.textMuted,
                        )
                    }
                    if (mine) {
                        when (message.delivery) {
                            DeliveryStatus.Sending -> androidx.compose.material3.Icon(
                                imageVector = Lucide.Clock,
                                contentDescription = "Yuborilmoqda",
                                tint = Palette.primary200,
                                modifier = Modifier.size(Sizing.iconXs),
                            )
                            // Paired with the bubble's onClick: a Failed bubble stays enabled and
                            // a tap calls onRetry.
                            DeliveryStatus.Failed -> androidx.compose.material3.Icon(
                                imageVector = Lucide.CircleAlert,
                                contentDescription = "Yuborilmadi",
                                tint = Palette.error200,
                                modifier = Modifier.size(Sizing.iconXs),
                            )
                            DeliveryStatus.Sent -> {
                                // Group: read-receipt count precedes the check.
                                if (isGroup && message.readCount > 0) {
                                    androidx.compose.material3.Text(
                                        message.readCount.toString(),
                                        style = AppType.caption,
                                        color = Palette.textOnColor,
                                    )
                                }
                                // Single ✓ (delivered) → double ✓✓ (read) on own outgoing.
                                val read = message.isRead || message.readCount > 0
                                androidx.compose.material3.Icon(
                                    imageVector = if (read) Lucide.CheckCheck else Lucide.Check,
                                    contentDescription = null,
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

/**
 * The tail corner (BubbleTailRadius) must stay smaller than this for the tail to be visible.
 */
private val BubbleRadius = 18.dp
private val BubbleTailRadius = 6.dp
/**
 * Images use fillMaxWidth inside this cap, so they span the bubble up to 280 dp wide at a fixed
 * 200 dp height.
 */
private val BubbleMaxWidth = 280.dp
private val ImageHeight = 200.dp
