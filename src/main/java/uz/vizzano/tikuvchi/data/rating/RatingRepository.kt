package uz.vizzano.tikuvchi.data.rating

import uz.vizzano.tikuvchi.data.rating.model.RatingEntryDto
import uz.vizzano.tikuvchi.domain.rating.RatingEntry
import uz.vizzano.tikuvchi.domain.rating.RatingResult

/** Xodimlar reytingi. */
interface RatingRepository {
    /** [date] (`yyyy-MM-dd`) kuni bo'yicha reyting. */
    suspend fun rating(date: String): RatingResult
}

/**
 * A null or blank name becomes "Xodim #<id>".
 */
internal fun RatingEntryDto.toDomain(): RatingEntry = RatingEntry(
    employeeId = employeeId,
    rank = rank,
    name = name?.takeIf { it.isNotBlank() } ?: "Xodim #$employeeId",
    avatarUrl = avatarUrl?.takeIf { it.isNotBlank() },
    quantity = quantity,
    earned = earned,
)
