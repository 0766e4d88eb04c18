package uz.vizzano.tikuvchi.feature.profile

import androidx.compose.ui.graphics.vector.ImageVector
import com.composables.icons.lucide.CalendarCheck
import com.composables.icons.lucide.Footprints
import com.composables.icons.lucide.History
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Scissors
import com.composables.icons.lucide.Wallet

/**
 * Profil bo'limlari; declaration order is the order of the rows on the profile tab.
 */
enum class ProfileSection(val label: String, val icon: ImageVector) {
    History("Tarix", Lucide.History),
    Advances("Avanslar", Lucide.Wallet),
    Work("Bajarilgan ishlar", Lucide.Scissors),
    Attendance("Davomat", Lucide.CalendarCheck),
    Activity("Faollik", Lucide.Footprints),
}
