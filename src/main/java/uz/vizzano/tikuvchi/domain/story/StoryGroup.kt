package uz.vizzano.tikuvchi.domain.story

/**
 * Bitta xodimning amaldagi story'lari. [hasUnseen] — men hali ko'rmagan story bor.
 */
data class StoryGroup(
    val employeeId: Int,
    val name: String,
    val avatarUrl: String?,
    val isMine: Boolean,
    val hasUnseen: Boolean,
    val stories: List<Story>,
)
