package uz.vizzano.tikuvchi.feature.story

import uz.vizzano.tikuvchi.domain.story.StoryGroup
import uz.vizzano.tikuvchi.domain.story.StoryViewer

/**
 * Story rail, viewer va "kim ko'rdi" sheet holati.
 * [viewers] null bo'lsa sheet yopiq.
 */
data class StoryUiState(
    val groups: List<StoryGroup> = emptyList(),
    val isUploading: Boolean = false,
    /** Ochiq guruh muallifi; null bo'lsa viewer yopiq. */
    val viewerEmployeeId: Int? = null,
    val viewers: List<StoryViewer>? = null,
    val viewersLoading: Boolean = false,
    val viewersError: String? = null,
    val isReplySending: Boolean = false,
    val replySent: Boolean = false,
) {
    /**
     * Read from [groups] on every access, so views, reactions and deletions show in the open
     * viewer; a group that is gone closes it.
     */
    val viewerGroup: StoryGroup?
        get() = groups.firstOrNull { it.employeeId == viewerEmployeeId }
}
