/*
 * Defines fixed-text composable slots for a date picker: two RowScope lambdas that render button
 * labels in the button text style, and a title lambda inset with Spacing tokens.
 */
package uz.vizzano.tikuvchi.feature.rating

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Uses Palette.primary600 to set it apart from the muted cancel label below.
 */
internal val confirmDateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Tanlash",
        style = AppType.button,
        color = Palette.primary600,
    )
}
/**
 * The RowScope receiver lets it be passed straight in as a Material button content slot.
 */
internal val cancelDateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Bekor qilish",
        style = AppType.button,
        color = Palette.textMuted,
    )
}
/**
 * Only start, end and top padding are set, so there is no bottom inset.
 */
internal val datePickerTitle: @Composable () -> Unit = {
    Text(
        text = "Sanani tanlang",
        style = AppType.label,
        color = Palette.textMuted,
        modifier = Modifier.padding(
            start = Spacing.s6,
            end = Spacing.s6,
            top = Spacing.s4,
        ),
    )
}
