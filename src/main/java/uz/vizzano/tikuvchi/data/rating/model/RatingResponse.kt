package uz.vizzano.tikuvchi.data.rating.model

import kotlinx.serialization.Serializable

/**
 * The day's rating, already sorted by the server; a body missing any key still decodes.
 */
@Serializable
data class RatingResponse(
    val date: String? = null,
    val data: List<RatingEntryDto> = emptyList(),
)
