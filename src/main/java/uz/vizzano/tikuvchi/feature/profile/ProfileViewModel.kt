/*
 * Drives the profile screen: every user event and every load result becomes a copy of one
 * ProfileUiState, exposed as a StateFlow. Construction reads the stored weight and runs loadAll,
 * which fetches the month's profile, the month's activity, the gallery and today's steps in
 * separate coroutines. A month change reruns only the two month-dependent loads, each held in a
 * Job so the newer request replaces the older. Photo edits go through photoAction, one at a time,
 * and the returned gallery keeps the profile avatar and the stored user in step with the primary
 * photo.
 */
package uz.vizzano.tikuvchi.feature.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.core.storage.TokenStore
import uz.vizzano.tikuvchi.data.device.ActivityRepository
import uz.vizzano.tikuvchi.data.profile.ProfileRepository
import uz.vizzano.tikuvchi.domain.activity.ActivityResult
import uz.vizzano.tikuvchi.domain.activity.BodyWeight
import uz.vizzano.tikuvchi.domain.profile.PhotosResult
import uz.vizzano.tikuvchi.domain.profile.ProfilePhoto
import uz.vizzano.tikuvchi.domain.profile.ProfileResult
import uz.vizzano.tikuvchi.domain.work.userMessage

/** Id for the avatar-only photo entry (not in the real gallery). */
const val AvatarOnlyPhotoId = -1

private val ApiDateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

class ProfileViewModel @Inject constructor(
    private val repository: ProfileRepository,
    private val activityRepository: ActivityRepository,
    private val tokenStore: TokenStore,
) : ViewModel() {

    /**
     * The weight is read from the repository synchronously at construction, so it is present
     * before any load finishes.
     */
    private val _state = MutableStateFlow(ProfileUiState(weight = activityRepository.weight()))
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    // A month switch cancels the loads of the month before, so an older answer never lands last.
    private var profileJob: Job? = null
    private var activityJob: Job? = null

    init {
        loadAll()
    }

    fun onMonthSelect(month: YearMonth) {
        // Picking the month already shown does nothing. Photos and steps are not reloaded here
        // because they do not depend on the month.
        if (month == _state.value.month) return
        _state.update { it.copy(month = month, expandedWorkGroup = null) }
        load()
        loadActivity()
    }

    fun onRetry() = loadAll()

    fun onRefresh() {
        // isRefreshing is cleared when the profile load finishes, so pulls during a refresh are
        // dropped.
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        // With showLoading = false the current content stays on screen and any shown error remains
        // until the new result arrives.
        loadAll(showLoading = false)
    }

    // --- Bo'limlar -------------------------------------------------------

    fun onOpenSection(section: ProfileSection) = _state.update { it.copy(openSection = section) }

    fun onCloseSection() = _state.update { it.copy(openSection = null, expandedWorkGroup = null) }

    fun onHistoryTabSelect(tab: HistoryTab) = _state.update { it.copy(historyTab = tab) }

    fun onWorkGroupingSelect(grouping: WorkGrouping) =
        _state.update { it.copy(workGrouping = grouping, expandedWorkGroup = null) }

    /** One group is open at a time; tapping the open one closes it. */
    fun onToggleWorkGroup(key: String) = _state.update {
        // For example, with group A open, toggling A gives null and toggling B gives B.
        it.copy(expandedWorkGroup = if (it.expandedWorkGroup == key) null else key)
    }

    // --- Vazn ------------------------------------------------------------

    fun onWeightDialogOpen() = _state.update { it.copy(weightDialogOpen = true) }

    fun onWeightDialogDismiss() = _state.update { it.copy(weightDialogOpen = false) }

    fun onWeightSave(weight: BodyWeight?) {
        // The weight is both stored and mirrored into state, so a null argument leaves the screen
        // with no weight.
        activityRepository.saveWeight(weight)
        _state.update { it.copy(weight = weight, weightDialogOpen = false) }
    }

    // --- Suratlar --------------------------------------------------------

    fun onOpenViewer(index: Int) = _state.update { it.copy(viewerIndex = index, photoError = null) }

    fun onViewerPage(index: Int) = _state.update { it.copy(viewerIndex = index) }

    fun onCloseViewer() = _state.update { it.copy(viewerIndex = null, photoError = null) }

    fun onOpenEdit() = _state.update { it.copy(editOpen = true, photoError = null) }

    fun onCloseEdit() = _state.update { it.copy(editOpen = false, photoError = null) }

    fun onAddPhoto(uri: Uri) = photoAction { repository.uploadPhoto(uri) }

    /** [index] is a position in viewerPhotos, which is photos whenever the gallery is not empty. */
    fun onSetPrimaryPhoto(index: Int) {
        // An index out of range, or one pointing at the avatar-only entry, makes this a no-op.
        val photo = photoAt(index) ?: return
        photoAction { repository.setPrimaryPhoto(photo.id) }
    }

    fun onDeletePhoto(index: Int) {
        val photo = photoAt(index) ?: return
        photoAction { repository.deletePhoto(photo.id) }
    }

    // The avatar-only entry is not a gallery photo, so there is nothing to change on the server.
    private fun photoAt(index: Int): ProfilePhoto? =
        _state.value.viewerPhotos.getOrNull(index)?.takeIf { it.id != AvatarOnlyPhotoId }

    private fun photoAction(call: suspend () -> PhotosResult) {
        // Only one photo action runs at a time, so a call made while photoBusy is set is dropped.
        // Success clears busy inside applyPhotos, and failure clears it below with a message in
        // photoError.
        if (_state.value.photoBusy) return
        _state.update { it.copy(photoBusy = true, photoError = null) }
        viewModelScope.launch {
            when (val result = call()) {
                is PhotosResult.Success -> applyPhotos(result.data)
                is PhotosResult.Failure -> _state.update {
                    it.copy(photoBusy = false, photoError = result.error.userMessage)
                }
            }
        }
    }

    /**
     * The primary photo is the avatar: the profile header and the stored user (and with it the
     * bottom bar) follow it. An open viewer stays on a page that still exists.
     */
    private suspend fun applyPhotos(photos: List<ProfilePhoto>) {
        // If no photo is marked primary, the avatar is null, which clears both the header avatar
        // and the stored one.
        val avatarUrl = photos.firstOrNull { it.isPrimary }?.url
        _state.update {
            // The viewerIndex is clamped to the new gallery: with 3 photos left (lastIndex 2),
            // index 3 becomes 2, and an empty gallery sets null, which closes the viewer.
            it.copy(
                photos = photos,
                photoBusy = false,
                profile = it.profile?.copy(avatarUrl = avatarUrl),
                viewerIndex = it.viewerIndex?.takeIf { photos.isNotEmpty() }?.coerceAtMost(photos.lastIndex),
            )
        }
        // Without a stored user nothing is persisted. The stored user is rewritten only when its
        // avatar differs.
        val user = tokenStore.getUser() ?: return
        if (user.avatarUrl != avatarUrl) tokenStore.updateUser(user.copy(avatarUrl = avatarUrl))
    }

    // --- Yuklash ---------------------------------------------------------

    private fun loadAll(showLoading: Boolean = true) {
        load(showLoading)
        loadActivity()
        loadPhotos()
        // Steps are fetched once per full load, outside the tracked jobs, and are not refreshed on
        // a month change.
        viewModelScope.launch {
            val steps = activityRepository.todaySteps()
            _state.update { it.copy(todaySteps = steps) }
        }
    }

    /**
     * The API takes the first day of the selected month in ISO yyyy-MM-dd form.
     */
    private fun monthDate(): String = _state.value.month.atDay(1).format(ApiDateFormatter)

    private fun load(showLoading: Boolean = true) {
        if (showLoading) _state.update { it.copy(isLoading = true, error = null) }
        // The date is read after the state update, so it reflects the month already set by
        // onMonthSelect.
        val date = monthDate()
        profileJob?.cancel()
        profileJob = viewModelScope.launch {
            when (val result = repository.profile(date)) {
                is ProfileResult.Success -> _state.update {
                    // Both outcomes clear isLoading and isRefreshing, which is what lets onRefresh
                    // accept the next pull.
                    it.copy(isLoading = false, isRefreshing = false, profile = result.data, error = null)
                }
                is ProfileResult.Failure -> _state.update {
                    it.copy(isLoading = false, isRefreshing = false, error = result.error.userMessage)
                }
            }
        }
    }

    private fun loadActivity() {
        // Activity has its own loading and error flags, so its failure does not hide the profile.
        _state.update { it.copy(activityLoading = true, activityError = null) }
        val date = monthDate()
        activityJob?.cancel()
        activityJob = viewModelScope.launch {
            when (val result = activityRepository.month(date)) {
                is ActivityResult.Success -> _state.update {
                    it.copy(activityLoading = false, activity = result.data)
                }
                is ActivityResult.Failure -> _state.update {
                    it.copy(activityLoading = false, activityError = result.error.userMessage)
                }
            }
        }
    }

    private fun loadPhotos() {
        viewModelScope.launch {
            // This load is not held in a job, and its failure lands in photoError, the same slot
            // the photo actions use.
            when (val result = repository.photos()) {
                is PhotosResult.Success -> _state.update { it.copy(photos = result.data) }
                is PhotosResult.Failure -> _state.update { it.copy(photoError = result.error.userMessage) }
            }
        }
    }
}
