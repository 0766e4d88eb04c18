package uz.vizzano.tikuvchi.data.story.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One author's live stories, oldest first. */
@Serializable
data class StoryGroupDto(
    @SerialName("employee_id") val employeeId: Int,
    val name: String = "",
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("is_mine") val isMine: Boolean = false,
    @SerialName("has_unseen") val hasUnseen: Boolean = false,
    val stories: List<StoryDto> = emptyList(),
)
