package uz.vizzano.tikuvchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * media_type is "image" or "video"; my_reaction is null when the user has not reacted.
 */
@Serializable
data class StoryDto(
    val id: Int,
    @SerialName("media_type") val mediaType: String? = null,
    @SerialName("media_url") val mediaUrl: String = "",
    val caption: String? = null,
    @SerialName("views_count") val viewsCount: Int = 0,
    @SerialName("my_reaction") val myReaction: String? = null,
)
