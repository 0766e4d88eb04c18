package uz.vizzano.tikuvchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One viewer of my story. viewed_at is "yyyy-MM-dd HH:mm:ss". */
@Serializable
data class StoryViewerDto(
    @SerialName("user_id") val userId: Int? = null,
    val name: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("viewed_at") val viewedAt: String? = null,
    val reaction: String? = null,
)
