/*
 * Refers to a story by id; employee and media URL may be null.
 */
package uz.vizzano.tikuvchi.domain.chat

data class StoryRef(
    val storyId: Int,
    val employeeId: Int?,
    val mediaUrl: String?,
    val isVideo: Boolean,
    val expired: Boolean,
)
