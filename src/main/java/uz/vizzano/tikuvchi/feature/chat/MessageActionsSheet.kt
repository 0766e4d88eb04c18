/*
 * Shows a modal bottom sheet of actions for one chat message. MessageActionsSheet builds a column
 * of an optional reaction picker, a text preview and action rows, and each tap passes the same
 * message to the matching caller callback. Which rows appear depends on message.type,
 * message.text, message.isMine and canReply. replyPlaceholder supplies the preview text when a
 * message has no text.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.Copy
import com.composables.icons.lucide.Forward
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.Reply
import com.composables.icons.lucide.Trash2

import uz.vizzano.tikuvchi.domain.chat.ChatMessage
import uz.vizzano.tikuvchi.domain.chat.MessageType
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Long-press action sheet for chat messages.
 *
 * Nothing is shown while [message] is null. Non-system messages get a
 * quick reaction picker; Reply is shown only when [canReply] is set;
 * Forward is always available and Copy needs message text. For the
 * current user's own bubbles Edit (text only) and Delete are added.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageActionsSheet(
    message: ChatMessage?,
    canReply: Boolean = true,
    onReply: (ChatMessage) -> Unit,
    onEdit: (ChatMessage) -> Unit,
    onForward: (ChatMessage) -> Unit,
    onDelete: (ChatMessage) -> Unit,
    onCopy: (ChatMessage) -> Unit,
    onReact: (ChatMessage, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning before anything is composed means no sheet state is remembered. The sheet stays
    // visible for as long as the caller keeps passing a non-null message.
    if (message == null) return

    // skipPartiallyExpanded opens the sheet fully expanded, so there is no half-height state to
    // drag through.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
    ) {
        // navigationBarsPadding keeps the last rows and the bottom spacer above the system
        // navigation bar.
        Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
            if (message.type != MessageType.System) {
                // Only the first reaction flagged mine is highlighted. If the user has reactions
                // with two emoji, only the earlier one in the list is marked. If the user has
                // none, selected is null and no button is marked.
                val mine = message.reactions.firstOrNull { it.mine }
                // The picked emoji is passed unchanged to onReact. Whether it adds, replaces or
                // removes a reaction is decided there. No tap in this sheet calls onDismiss, so
                // closing after an action is left to the callbacks.
                ReactionPicker(selected = mine?.emoji, onPick = { onReact(message, it) })
                Spacer(Modifier.height(Spacing.s3))
            }
            MessagePreview(message = message)
            Spacer(Modifier.height(Spacing.s2))

            if (canReply) {
                ActionRow(
                    icon = Lucide.Reply,
                    label = "Javob berish",
                    onClick = { onReply(message) },
                )
            }
            ActionRow(
                icon = Lucide.Forward,
                label = "Boshqa chatga yuborish",
                onClick = { onForward(message) },
            )
            // Copy depends only on text being non-null, so a message with empty text still offers
            // it.
            if (message.text != null) {
                ActionRow(
                    icon = Lucide.Copy,
                    label = "Nusxalash",
                    onClick = { onCopy(message) },
                )
            }

            // Delete needs only ownership. Edit also needs non-null text, so an own image or voice
            // message gets Delete alone.
            if (message.isMine) {
                if (message.text != null) {
                    // Only text messages can be edited.
                    ActionRow(
                        icon = Lucide.Pencil,
                        label = "Tahrirlash",
                        onClick = { onEdit(message) },
                    )
                }
                // The error tint colors both the label and the icon, because ActionRow uses one
                // tint for both.
                ActionRow(
                    icon = Lucide.Trash2,
                    label = "O'chirish",
                    onClick = { onDelete(message) },
                    tint = Palette.errorTextOnWhite,
                )
            }

            // This bottom gap follows the last row, whichever row that is.
            Spacer(Modifier.height(Spacing.s4))
        }
    }
}

/**
 * This is both the width and the height of each circular emoji button.
 */
private val ReactionButtonSize = 44.dp

/** Tezkor reaksiyalar: story ko'ruvchisidagi oltita emoji, shu tartibda. */
private val quickReactions = listOf(
    "\ud83d\udc4d",
    "\u2764\ufe0f",
    "\ud83d\ude02",
    "\ud83d\ude2e",
    "\ud83d\ude22",
    "\ud83d\ude4f",
)

/** Matnsiz xabar o'rnida ko'rsatiladigan yozuv (javob satri va oldindan ko'rinish uchun). */
internal fun replyPlaceholder(type: MessageType): String = when (type) {
    // The when is exhaustive with no else branch, so adding a MessageType fails to compile until
    // it gets a label here.
    MessageType.Image -> "Rasm"
    MessageType.Voice -> "Ovozli xabar"
    // A Text message reaches this branch only when its text is null, as in MessagePreview's
    // fallback. It then shares the generic label with System.
    MessageType.Text, MessageType.System -> "Xabar"
}

@Composable
private fun ReactionPicker(
    selected: String?,
    onPick: (String) -> Unit,
) {
    // SpaceBetween puts the first and last buttons at the padded edges and spreads the gaps evenly
    // between them.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s4),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        quickReactions.forEach { emoji ->
            val active = emoji == selected
            // clip comes before background and clickable, so both the fill and the press ripple
            // stay inside the circle.
            Box(
                modifier = Modifier
                    .size(ReactionButtonSize)
                    .clip(CircleShape)
                    .background(if (active) Palette.primary50 else Color.Transparent)
                    .then(
                        if (active) {
                            // The border is added through then only for the active emoji. Inactive
                            // buttons get an empty Modifier and draw no outline.
                            Modifier.border(Sizing.borderWidth, Palette.primary600, CircleShape)
                        } else Modifier,
                    )
                    .clickable { onPick(emoji) },
                contentAlignment = Alignment.Center,
            ) {
                Text(text = emoji, style = AppType.h3)
            }
        }
    }
}

@Composable
private fun MessagePreview(message: ChatMessage) {
    // The first padding works as an outer margin, the background is drawn inside it, and the
    // second padding insets the text from the rounded fill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4)
            .background(Palette.surfaceSunken, RoundedCornerShape(Radius.lg))
            .padding(Spacing.s3),
    ) {
        // Long text is cut to two lines with an ellipsis, so the preview cannot push the action
        // rows down.
        Text(
            text = message.text ?: replyPlaceholder(message.type),
            style = AppType.bodySmall,
            color = Palette.textMuted,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun ActionRow(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    tint: Color = Palette.textPrimary,
) {
    // clickable is applied before padding, so the whole padded row is the tap target, not just the
    // label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = label, style = AppType.body, color = tint)
        // The icon has no content description because the label Text beside it already names the
        // action.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(Sizing.iconMd),
        )
    }
}
