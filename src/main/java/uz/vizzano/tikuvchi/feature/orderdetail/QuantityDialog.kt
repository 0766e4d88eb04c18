/*
 * Shows a modal dialog where the user types how many pieces of an item to record, with the item's
 * name and unit price above the field and a running total below it. Everything it draws is read
 * from QuantityDialogState, and every edit, submit and dismiss is handed back through the three
 * callbacks, so the caller owns the state and must feed the new text back in. While the state
 * reports saving, the dialog can't be dismissed from outside, the field is disabled and the
 * buttons give way to a spinner.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.window.Dialog

import uz.vizzano.tikuvchi.core.format.formatSomDecimal
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Ish miqdorini kiritish dialogi. [QuantityDialogState.isEditing] bo'lsa
 * sarlavha va tugma matni o'zgartirish uchun bo'ladi. Saqlash vaqtida
 * dialogni yopib bo'lmaydi.
 */
@Composable
fun QuantityDialog(
    state: QuantityDialogState,
    onQuantityChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Back presses and taps outside the dialog are ignored while saving, so the dialog can't
    // disappear before the save finishes.
    Dialog(onDismissRequest = { if (!state.isSaving) onDismiss() }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
            horizontalAlignment = Alignment.Start,
        ) {
            // The same dialog serves adding and editing, and isEditing picks the title here and
            // the primary button's label further down.
            Text(
                text = if (state.isEditing) "Miqdorni o'zgartirish" else "Ish qo'shish",
                style = AppType.h2Mobile,
                color = Palette.textStrong,
            )
            Spacer(Modifier.height(Spacing.s2))
            // Long item names are cut to two lines with an ellipsis, so the field and buttons stay
            // in place.
            Text(
                text = state.item.name,
                style = AppType.body,
                color = Palette.textSecondary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = "1 dona: ${formatSomDecimal(state.item.unitPrice)} so'm",
                style = AppType.bodySmall,
                color = Palette.textMuted,
            )
            Spacer(Modifier.height(Spacing.s5))
            // The field shows whatever text the state holds, so typing has no effect unless
            // onQuantityChange writes the new value back into the state.
            AppTextField(
                value = state.quantity,
                onValueChange = onQuantityChange,
                placeholder = "Nechta dona?",
                error = state.error,
                enabled = !state.isSaving,
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done,
                // Done submits too, so an empty or zero quantity gets its message.
                keyboardActions = KeyboardActions(onDone = { onSubmit() }),
            )
            // The total row appears only when the text parses to a number above zero, so blank,
            // unparseable or zero input hides it. For example, a quantity of 3 with a unit price
            // of 1500 shows the formatted 4500.
            state.parsedQuantity?.takeIf { it > 0 }?.let { quantity ->
                Spacer(Modifier.height(Spacing.s3))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(Radius.md))
                        .background(Palette.surfaceSunken)
                        .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Jami", style = AppType.bodySmall, color = Palette.textMuted)
                    Text(
                        text = "${formatSomDecimal(quantity * state.item.unitPrice)} so'm",
                        style = AppType.h3Mobile,
                        color = Palette.textStrong,
                    )
                }
            }
            Spacer(Modifier.height(Spacing.s5))
            // During saving the spinner replaces both buttons, so neither cancel nor submit can be
            // pressed a second time.
            if (state.isSaving) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(
                        color = Palette.primary600,
                        modifier = Modifier.size(Sizing.iconLg),
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Cancel calls onDismiss directly, and the saving check above isn't needed
                    // here because this button is only shown when not saving.
                    SecondaryButton(
                        text = "Bekor",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(Spacing.s3))
                    // Both buttons take weight 1f, so they share the row's width equally after the
                    // spacer. canSubmit disables only this button.
                    PrimaryButton(
                        text = if (state.isEditing) "Saqlash" else "Qo'shish",
                        onClick = onSubmit,
                        modifier = Modifier.weight(1f),
                        enabled = state.canSubmit,
                    )
                }
            }
        }
    }
}
