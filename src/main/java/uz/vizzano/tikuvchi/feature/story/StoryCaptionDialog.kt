/*
 * Asks for an optional caption before chosen media is posted. The text lives only in this dialog's
 * remembered state, so it starts empty each time the dialog enters composition. Confirming passes
 * the caption to onPost, or null when it is blank or whitespace. Neither button hides the dialog
 * itself, so the caller stops composing it in onPost or onDismiss.
 */
package uz.vizzano.tikuvchi.feature.story

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.core.ui.components.TextLinkButton
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius

/**
 * Tanlangan media joylanishidan oldin ixtiyoriy izoh so'raladi. A blank caption posts the media
 * alone.
 */
@Composable
fun StoryCaptionDialog(onPost: (String?) -> Unit, onDismiss: () -> Unit) {
    // The caption is not saved across configuration changes, so a rotation clears what was typed.
    var caption by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PrimaryButton("Joylash", { onPost(caption.takeIf { it.isNotBlank() }) }, Modifier.fillMaxWidth())
        },
        dismissButton = { TextLinkButton("Bekor qilish", onDismiss) },
        title = { Text("Yangi story", color = Palette.textStrong, style = AppType.h3) },
        text = { AppTextField(value = caption, onValueChange = { caption = it }, placeholder = "Izoh (ixtiyoriy)") },
        shape = RoundedCornerShape(Radius.xxl),
        containerColor = Palette.surfaceCard,
    )
}
