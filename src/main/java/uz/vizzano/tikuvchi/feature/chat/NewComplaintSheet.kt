/*
 * Draws the anonymous complaint form from NewComplaintUiState alone and sends text edits, send
 * taps and dismissal back through callbacks. Typed text goes to onTextChange; the view model cuts
 * it to the limit, and the new state comes back. The field, counter, error and button therefore
 * always reflect the same snapshot. Apart from the sheet's own expand state, it keeps nothing
 * between calls.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import uz.vizzano.tikuvchi.core.ui.components.AppBottomSheetDragHandle
import uz.vizzano.tikuvchi.core.ui.components.ChatInputField
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Anonim murojaat bottom-sheeti. **State'siz** — holat [NewComplaintUiState]'dan keladi;
 * [state.isVisible] false bo'lsa hech narsa chizilmaydi.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewComplaintSheet(
    state: NewComplaintUiState,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning early removes the sheet from composition, so its remembered sheet state is dropped
    // and the next open starts fresh.
    if (!state.isVisible) return

    // skipPartiallyExpanded opens the sheet fully, so the field and send button are visible
    // without dragging.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
        dragHandle = { AppBottomSheetDragHandle() },
    ) {
        // imePadding comes before the inner padding, so the keyboard pushes the whole column up
        // and the button stays reachable while typing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(start = Spacing.s4, end = Spacing.s4, bottom = Spacing.s6),
        ) {
            Text(
                text = "Anonim murojaat",
                style = AppType.h2Mobile,
                color = Palette.textStrong,
            )
            Spacer(Modifier.height(Spacing.s2))
            Text(
                text = "Ismingiz rahbariyatga ko'rsatilmaydi.",
                style = AppType.bodySmall,
                color = Palette.textMuted,
            )
            Spacer(Modifier.height(Spacing.s4))
            ChatInputField(
                value = state.text,
                onValueChange = onTextChange,
                placeholder = "Murojaatingizni yozing",
            )
            Spacer(Modifier.height(Spacing.s1))
            // Characters left of the limit; the view model cuts anything past it.
            Text(
                text = state.remaining.toString(),
                style = AppType.caption,
                color = Palette.textMuted,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth(),
            )
            // The view model clears error on every text change, so the message disappears as soon
            // as the user edits.
            if (state.error != null) {
                Text(
                    text = state.error,
                    style = AppType.bodySmall,
                    color = Palette.errorTextOnWhite,
                )
            }
            Spacer(Modifier.height(Spacing.s4))
            // The label changes while sending. enabled follows canSend, and onComplaintSend checks
            // canSend again before sending.
            PrimaryButton(
                text = if (state.isSending) "Yuborilmoqda..." else "Yuborish",
                onClick = onSend,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.canSend,
            )
        }
    }
}
