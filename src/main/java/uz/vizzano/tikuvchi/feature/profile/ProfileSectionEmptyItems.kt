package uz.vizzano.tikuvchi.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Shared empty-state list items used by the profile section screen.
object `ComposableSingletons$ProfileSectionScreenKt` {
    /**
     * Each value is a fixed empty-state card with no parameters or captured state, so its text
     * cannot vary between uses.
     */
    internal val `lambda$_894992523`: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oy davomida oyliklar o'zgarmagan")
        }

    internal val `lambda$2111691610`: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Avans olinmagan")
        }

    internal val `lambda$1906673638`: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oyda ish qaydi yo'q")
        }

    internal val `lambda$570507884`: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oy davomida bo'lim o'zgarmagan")
        }

    /**
     * Same text as `lambda$1906673638`, but a separate value, so changing one text leaves the
     * other unchanged.
     */
    internal val `lambda$1720194864`: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oyda ish qaydi yo'q")
        }

    internal val `lambda$1052033815`: @Composable LazyItemScope.() -> Unit =
        {
            EmptySectionCard(text = "Bu oyda davomat qaydi yo'q")
        }
}
