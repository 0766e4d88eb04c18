package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.CornerUpLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.SendHorizontal
import com.composables.icons.lucide.X
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.domain.chat.ReplyPreview
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

// Reply-preview bar shown above the message input, with a button that cancels the reply.
@Suppress("FunctionName")
@Composable
internal fun AnimatedVisibilityScope.replyPreviewBar(
    preview: ReplyPreview?,
    onCancel: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = Spacing.S4,
                    end = Spacing.S2,
                    top = Spacing.S2,
                ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is only decoration, so it has no content description.
        Icon(
            imageVector = Lucide.CornerUpLeft,
            contentDescription = null,
            modifier = Modifier.size(Sizing.IconSm),
            tint = Palette.Primary600,
        )
        Spacer(Modifier.width(Spacing.S2))
        // The weight makes the text take only the space that is left, so long text never pushes
        // the cancel button off the row.
        Column(Modifier.weight(1f)) {
            // A missing preview or a missing sender name both fall back to the fixed label, so
            // this line always shows. One line with an ellipsis keeps the bar's height steady for
            // long names.
            Text(
                text = preview?.senderName?.formatPersonName() ?: "Xabarga javob",
                style = AppType.Caption.copy(fontWeight = FontWeight.SemiBold),
                color = Palette.Primary600,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When there is no preview or no text, this line is left out and the bar shrinks to
            // the name alone.
            preview?.text?.let {
                Text(
                    text = it,
                    style = AppType.Caption,
                    color = Palette.TextMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The tap area is ControlSmTouch while the icon is IconSm. Clipping before clickable keeps
        // the ripple round.
        Box(
            modifier =
                Modifier
                    .size(Sizing.ControlSmTouch)
                    .clip(CircleShape)
                    .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.X,
                contentDescription = "Bekor qilish",
                modifier = Modifier.size(Sizing.IconSm),
                tint = Palette.TextMuted,
            )
        }
    }
}

@Suppress("FunctionName")
@Composable
private fun SendButton(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Taps are ignored while disabled, and the background and tint switch to muted colors.
    Box(
        modifier =
            Modifier
                .size(Sizing.FieldHeight)
                .clip(CircleShape)
                .background(if (enabled) Palette.Primary600 else Palette.SurfaceSunken)
                .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Lucide.SendHorizontal,
            contentDescription = "Yuborish",
            modifier = Modifier.size(Sizing.IconMd),
            tint = if (enabled) Palette.TextOnColor else Palette.TextDisabled,
        )
    }
}
