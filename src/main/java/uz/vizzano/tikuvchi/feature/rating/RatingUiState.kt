package uz.vizzano.tikuvchi.feature.rating

import java.time.LocalDate
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.rating.RatingEntry

/**
 * UI state — Route [RatingViewModel]dan yig'adi. [entries] server tartibida; birinchi uchtasi
 * shohsupada, qolganlari qatorlarda.
 */
data class RatingUiState(
    val date: LocalDate = LocalDate.now(),
    val isLoading: Boolean = true,
    val entries: List<RatingEntry> = emptyList(),
    val error: String? = null,
    /** Ochilgan (kengaytirilgan) qator; bir vaqtda ko'pi bilan bittasi. */
    val expandedEmployeeId: Int? = null,
    /** Ochiq xodim profili; null — profil yopiq. */
    val profile: ContactProfile? = null,
    val isProfileLoading: Boolean = false,
) {
    val podium: List<RatingEntry>
        get() = entries.take(PodiumSize)
    val rest: List<RatingEntry>
        get() = entries.drop(PodiumSize)
}

internal const val PodiumSize = 3
