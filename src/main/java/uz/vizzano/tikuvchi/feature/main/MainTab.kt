/*
 * Defines the five bottom-navigation tabs, each pairing a stable saved key with its label and
 * Lucide icon; fromKey turns a saved key back into a tab.
 */
package uz.vizzano.tikuvchi.feature.main

import androidx.compose.ui.graphics.vector.ImageVector
import com.composables.icons.lucide.House
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MessageCircle
import com.composables.icons.lucide.ShieldAlert
import com.composables.icons.lucide.Trophy
import com.composables.icons.lucide.User

/** Pastki navigatsiya tablari; [key] rememberSaveable'da saqlanadi. */
enum class MainTab(val key: String, val label: String, val icon: ImageVector) {
    Home("home", "Asosiy", Lucide.House),
    Defects("defects", "Nuqsonlar", Lucide.ShieldAlert),
    Chat("chat", "Chat", Lucide.MessageCircle),
    Rating("rating", "Reyting", Lucide.Trophy),
    Profile("profile", "Profil", Lucide.User);

    /**
     * The lookup scans entries in order, so changing a key string makes any previously saved value
     * resolve to Home.
     */
    companion object {
        /** Noma'lum kalit — Asosiy tab. */
        fun fromKey(key: String): MainTab = entries.firstOrNull { it.key == key } ?: Home
    }
}
