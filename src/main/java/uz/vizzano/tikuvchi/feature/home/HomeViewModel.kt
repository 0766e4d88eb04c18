/*
 * Loads the worker's daily work into HomeUiState. start, onRefresh and onRetry all go through
 * load, which writes the totals and orders on success or a message on failure. Both loading flags
 * are cleared either way. The search only stores the query, and HomeUiState filters the list, so
 * typing never makes a request.
 */
package uz.vizzano.tikuvchi.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.data.work.WorkRepository
import uz.vizzano.tikuvchi.domain.work.WorkResult
import uz.vizzano.tikuvchi.domain.work.userMessage

class HomeViewModel @Inject constructor(
    private val repository: WorkRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    /**
     * Called each time the Home screen enters composition, so the totals follow work logged in
     * the order detail. Data already shown stays on screen while it reloads.
     */
    fun start() {
        load()
    }

    fun onRefresh() {
        _state.update { it.copy(isRefreshing = true) }
        load()
    }

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
    }

    fun onRetry() {
        // Unlike a refresh, a retry shows the full loading state and hides the old error.
        _state.update { it.copy(isLoading = true, error = null) }
        load()
    }

    private fun load() {
        // No job is kept, so overlapping calls each run, and the one that finishes last writes the
        // state.
        viewModelScope.launch {
            when (val result = repository.dailyWork()) {
                is WorkResult.Success -> _state.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        totalEarnedToday = result.data.totalEarnedToday,
                        orders = result.data.orders,
                        error = null,
                    )
                }
                is WorkResult.Failure -> _state.update {
                    // On failure the previous orders and total stay shown under the error.
                    it.copy(isLoading = false, isRefreshing = false, error = result.error.userMessage)
                }
            }
        }
    }
}
