/*
 * Holds the defects screen state and fills it from the repository, splitting defects into unfixed
 * and fixed lists. Loads run on construction, on retry, on refresh, and on each QcFail push event,
 * and all go through load, which writes either the lists or a user message into one StateFlow.
 * Selecting a filter only stores it and triggers no reload.
 */
package uz.vizzano.tikuvchi.feature.defects

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import uz.vizzano.tikuvchi.core.push.PushEventBus
import uz.vizzano.tikuvchi.core.push.PushType
import uz.vizzano.tikuvchi.data.defect.DefectRepository
import uz.vizzano.tikuvchi.domain.defect.DefectFilter
import uz.vizzano.tikuvchi.domain.defect.DefectResult
import uz.vizzano.tikuvchi.domain.work.userMessage

class DefectsViewModel @Inject constructor(
    private val repository: DefectRepository,
    private val pushEventBus: PushEventBus,
) : ViewModel() {

    private val _state = MutableStateFlow(DefectsUiState())
    val state: StateFlow<DefectsUiState> = _state.asStateFlow()

    init {
        load()
        observePush()
    }

    // Reload silently whenever a QC failure push arrives.
    private fun observePush() {
        // The collector lives as long as viewModelScope, so push-driven reloads stop when the view
        // model is cleared.
        viewModelScope.launch {
            pushEventBus.events
                .filter { it.type == PushType.QcFail }
                .collect { load(showLoading = false) }
        }
    }

    fun onFilterSelect(filter: DefectFilter) {
        _state.update { it.copy(filter = filter) }
    }

    fun onRetry() = load()

    fun onRefresh() {
        // Repeat refresh requests are dropped until load clears isRefreshing in either result
        // branch.
        if (_state.value.isRefreshing) return
        _state.update { it.copy(isRefreshing = true) }
        load(showLoading = false)
    }

    private fun load(showLoading: Boolean = true) {
        // Only a visible load clears the old error; silent reloads keep it until a result replaces
        // it.
        if (showLoading) _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.defects()) {
                is DefectResult.Success -> {
                    // Sorting once keeps both lists in descending id order, e.g. ids 3, 7, 5
                    // become 7, 5, 3.
                    val all = result.data.sortedByDescending { it.id }
                    _state.update { current ->
                        current.copy(
                            isLoading = false,
                            isRefreshing = false,
                            unfixed = all.filter { !it.isFixed },
                            fixed = all.filter { it.isFixed },
                            error = null,
                        )
                    }
                }
                is DefectResult.Failure -> _state.update {
                    // On failure the previously loaded lists stay in place; only the flags and
                    // error change.
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = result.error.userMessage,
                    )
                }
            }
        }
    }
}
