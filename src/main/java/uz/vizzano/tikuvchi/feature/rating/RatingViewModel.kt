package uz.vizzano.tikuvchi.feature.rating

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.data.chat.ChatRepository
import uz.vizzano.tikuvchi.data.rating.RatingRepository
import uz.vizzano.tikuvchi.domain.chat.ChatResult
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.domain.rating.RatingEntry
import uz.vizzano.tikuvchi.domain.rating.RatingResult
import uz.vizzano.tikuvchi.domain.work.userMessage

@HiltViewModel
class RatingViewModel @Inject constructor(
    private val repository: RatingRepository,
    private val chatRepository: ChatRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(RatingUiState())
    val state: StateFlow<RatingUiState> = _state.asStateFlow()

    /**
     * Called each time the Rating tab enters composition, so the ranking follows work logged
     * meanwhile.
     */
    fun start() = load()

    fun onDateSelect(date: LocalDate) {
        // The expanded row belongs to the old day's list, so it is closed with the date change.
        _state.update { it.copy(date = date, expandedEmployeeId = null) }
        load()
    }

    fun onRetry() = load()

    /** Bir vaqtda bitta qator ochiq: o'sha qatorni qayta bosish uni yopadi. */
    fun onToggleExpand(employeeId: Int) {
        _state.update {
            it.copy(expandedEmployeeId = if (it.expandedEmployeeId == employeeId) null else employeeId)
        }
    }

    /**
     * The profile opens at once with what the entry already has; position and department are
     * filled in when the chat profile arrives. A failed fetch keeps the basic profile.
     */
    fun onProfileOpen(entry: RatingEntry) {
        _state.update {
            it.copy(
                profile = ContactProfile(
                    employeeId = entry.employeeId,
                    userId = null,
                    name = entry.name,
                    avatarUrl = entry.avatarUrl,
                    position = null,
                    department = null,
                ),
                isProfileLoading = true,
            )
        }
        viewModelScope.launch {
            val result = chatRepository.contactProfile(entry.employeeId)
            _state.update { current ->
                // Ignored when the profile was closed or another one opened meanwhile.
                if (current.profile?.employeeId != entry.employeeId) return@update current
                current.copy(
                    profile = (result as? ChatResult.Success)?.data ?: current.profile,
                    isProfileLoading = false,
                )
            }
        }
    }

    fun onProfileDismiss() {
        _state.update { it.copy(profile = null, isProfileLoading = false) }
    }

    private fun load() {
        _state.update { it.copy(isLoading = true, error = null) }
        val date = _state.value.date
        viewModelScope.launch {
            val result = repository.rating(date.toString())
            _state.update {
                // An answer for a day no longer selected is dropped, so a slow older load never
                // overwrites a newer one.
                if (it.date != date) return@update it
                when (result) {
                    is RatingResult.Success -> it.copy(isLoading = false, entries = result.data, error = null)
                    is RatingResult.Failure -> it.copy(isLoading = false, entries = emptyList(), error = result.error.userMessage)
                }
            }
        }
    }
}
