/*
 * Wraps Material 3 buttons in the app's colours, corner shape and button text style. Screens then
 * pass only a label, a click handler and, where offered, a modifier and an enabled flag. The
 * text-link variant takes neither a modifier nor an enabled flag, so it is always clickable.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing

/** Asosiy amal tugmasi: to'q binafsha fon, oq matn. */
@Composable
fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // heightIn sets only a minimum, so the button is at least the touch-target height yet can grow
    // for a larger label; the caller's modifier comes first.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = Sizing.controlMdTouch),
        enabled = enabled,
        shape = RoundedCornerShape(Radius.md),
        colors = ButtonDefaults.buttonColors(
            containerColor = Palette.primary600,
            contentColor = Palette.textOnColor,
            disabledContainerColor = Palette.neutral200,
            disabledContentColor = Palette.textDisabled,
        ),
    ) {
        Text(text, style = AppType.button)
    }
}

/** Ikkinchi darajali tugma: oq fon, chegarali, to'q matn. */
@Composable
fun SecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The border colour is chosen here from enabled, since the outlined colour set covers only
    // container and content; the disabled container keeps the Material default.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = Sizing.controlMdTouch),
        enabled = enabled,
        shape = RoundedCornerShape(Radius.md),
        border = BorderStroke(Sizing.borderWidth, if (enabled) Palette.borderStrong else Palette.borderSubtle),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Palette.surfaceCard,
            contentColor = Palette.textPrimary,
            disabledContentColor = Palette.textDisabled,
        ),
    ) {
        Text(text, style = AppType.button)
    }
}

/** Fonsiz, havola ko'rinishidagi tugma. */
@Composable
fun TextLinkButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        // The colour is set on the Text itself rather than through the button's colour set.
        Text(text, style = AppType.button, color = Palette.primary600)
    }
}
