/*
 * Holds the whole profile screen state as one immutable value that the view model replaces through
 * copy. The defaults describe the first load: a spinner showing, the current month selected, no
 * data yet, and every dialog, section and viewer closed.
 */
package uz.vizzano.tikuvchi.feature.profile

import java.time.YearMonth
import uz.vizzano.tikuvchi.domain.activity.ActivitySummary
import uz.vizzano.tikuvchi.domain.activity.BodyWeight
import uz.vizzano.tikuvchi.domain.profile.Profile
import uz.vizzano.tikuvchi.domain.profile.ProfilePhoto

data class ProfileUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val month: YearMonth = YearMonth.now(),
    val profile: Profile? = null,
    val openSection: ProfileSection? = null,
    val historyTab: HistoryTab = HistoryTab.Salary,
    val workGrouping: WorkGrouping = WorkGrouping.Model,
    val expandedWorkGroup: String? = null,
    val error: String? = null,
    val photos: List<ProfilePhoto> = emptyList(),
    val viewerIndex: Int? = null,
    val photoBusy: Boolean = false,
    val photoError: String? = null,
    val editOpen: Boolean = false,
    val activity: ActivitySummary? = null,
    val activityLoading: Boolean = false,
    val activityError: String? = null,
    val weight: BodyWeight? = null,
    val weightDialogOpen: Boolean = false,
    val todaySteps: Int? = null,
) {
    /** Photos for the viewer: the real photos, or a single avatar-only entry. */
    val viewerPhotos: List<ProfilePhoto> get() = when {
        photos.isNotEmpty() -> photos
        // With an empty gallery but a known avatar, the viewer still gets one page, marked with
        // AvatarOnlyPhotoId so photo actions can skip it. With neither, the list is empty.
        profile?.avatarUrl != null ->
            listOf(ProfilePhoto(id = AvatarOnlyPhotoId, url = profile.avatarUrl, isPrimary = true))

        else -> emptyList()
    }
}
