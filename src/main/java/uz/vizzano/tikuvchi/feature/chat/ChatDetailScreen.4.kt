package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.domain.chat.MessageReaction
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Spacing

private val ReactionChipPadding = 3.dp
private val ReplyBarWidth = 2.dp
private val ReplyBarHeight = 28.dp

// Forwards a tap on a reaction as its emoji.
private fun messageBubbleReactionClick(
    onClick: (String) -> Unit,
    reaction: MessageReaction,
) {
    onClick(reaction.emoji)
}

@Composable
private fun ReactionChip(
    reaction: MessageReaction,
    onDark: Boolean,
    onClick: () -> Unit,
) {
    // Clip precedes clickable so the ripple keeps the pill shape. Clickable precedes padding so
    // the whole chip, padding included, can be tapped.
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

@Composable
private fun ReplyStrip(
    senderName: String?,
    text: String?,
    onDark: Boolean,
    onClick: (() -> Unit)? = null,
) {
    // A null onClick leaves the strip without click handling, ripple or click semantics. Otherwise
    // the handler is applied after clip and background, so the ripple stays inside the rounded
    // corners. It also comes before padding, so the padded area responds to taps as well.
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
        // The bar has a fixed height and does not follow the height of the text beside it.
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
            // A null sender falls back to the fixed "Xabar" label, and formatPersonName is called
            // only on a non-null name.
            val safeName = senderName?.let { formatPersonName(it) } ?: "Xabar"
            Text(
                safeName,
                style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                color = if (onDark) Palette.textOnColor else Palette.primary600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With null text the preview line is dropped and only the name row is shown.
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
