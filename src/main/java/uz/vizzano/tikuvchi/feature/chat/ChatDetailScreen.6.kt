package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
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
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.X
import uz.vizzano.tikuvchi.core.ui.components.ChatInputField
import uz.vizzano.tikuvchi.domain.chat.ReplyPreview
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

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
    // The background comes before navigationBarsPadding, so the card colour also fills the system
    // navigation bar inset and the controls sit above it.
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
            // AnimatedVisibility keeps this content composed while the exit animation runs, and by
            // then sendError is already null. orEmpty() lets the bar shrink away showing empty
            // text instead of failing on null.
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
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(start = Spacing.s4, end = Spacing.s2, top = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label next to this icon already says what the bar means, so the icon has no
                // description of its own.
                Icon(
                    imageVector = Lucide.Pencil,
                    contentDescription = null,
                    tint = Palette.primary600,
                    modifier = Modifier.size(Sizing.iconSm),
                )
                Spacer(Modifier.width(Spacing.s2))
                // weight(1f) takes up the spare width, which pushes the cancel button to the end
                // of the row.
                Text(
                    text = "Xabarni tahrirlash",
                    style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = Palette.primary600,
                    modifier = Modifier.weight(1f),
                )
                // The box gives a touch target larger than the small icon. The clip comes before
                // clickable so the press ripple stays circular.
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
            // This content still runs during the exit animation after replyTo turns null. The null
            // check drops the quote at that point, so only the empty space collapses.
            replyTo?.let { preview ->
                ReplyQuote(
                    preview = preview,
                    onCancel = onReplyCancel,
                    modifier = Modifier.padding(start = Spacing.s4, end = Spacing.s2, top = Spacing.s2),
                )
            }
        }

        // --- Input row ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(Spacing.s3),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            // The field fills whatever width the send button leaves. The row's bottom alignment
            // keeps the button level with the field's lower edge if the field grows taller.
            ChatInputField(
                value = draft,
                onValueChange = onDraftChange,
                placeholder = "Xabar yozing",
                modifier = Modifier.weight(1f),
            )
            SendButton(canSend, onSend)
        }
    }
}
