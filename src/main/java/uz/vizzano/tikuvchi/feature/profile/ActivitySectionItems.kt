/*
 * Holds one lazy-list item lambda that draws the days header: the fixed text "KUNLAR" in the
 * overline style and muted colour.
 */
package uz.vizzano.tikuvchi.feature.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing

// Shared lazy-list item content used by the activity section.
object ActivitySectionItems {
    /**
     * Typed as a LazyItemScope extension lambda, so it can be passed directly as item content; the
     * padding puts Spacing.s2 above and Spacing.s1 below.
     */
    internal val daysHeader: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "KUNLAR",
                modifier = Modifier.padding(top = Spacing.s2, bottom = Spacing.s1),
                style = AppType.overline,
                color = Palette.textMuted,
            )
        }
}
