package uz.vizzano.tikuvchi.data.story.model

import kotlinx.serialization.Serializable

/** The story's reactions after a react or remove, one row per emoji. */
@Serializable
data class StoryReactionsResponse(
    val reactions: List<StoryReactionDto> = emptyList(),
)

/** mine is true when the signed-in user gave this emoji. */
@Serializable
data class StoryReactionDto(
    val emoji: String,
    val count: Int = 0,
    val mine: Boolean = false,
)
