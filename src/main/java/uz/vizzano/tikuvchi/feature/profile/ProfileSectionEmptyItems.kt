package uz.vizzano.tikuvchi.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared empty-state list items used by the profile section screen.
object ProfileSectionEmptyItems {
    /**
     * Each value is a fixed empty-state card with no parameters or captured state, so its text
     * cannot vary between uses.
     */
    internal val salaryHistory: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oy davomida oyliklar o'zgarmagan")
        }

    internal val advances: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Avans olinmagan")
        }

    internal val workByModel: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oyda ish qaydi yo'q")
        }

    internal val groupHistory: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oy davomida bo'lim o'zgarmagan")
        }

    /**
     * Same text as [workByModel], but a separate value, so changing one text leaves the
     * other unchanged.
     */
    internal val workByDay: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oyda ish qaydi yo'q")
        }

    internal val attendance: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oyda davomat qaydi yo'q")
        }
}
