package uz.vizzano.tikuvchi.feature.defects

import uz.vizzano.tikuvchi.domain.defect.Defect
import uz.vizzano.tikuvchi.domain.defect.DefectFilter

/**
 * UI state — Route [DefectsViewModel]dan yig'adi va stateless [DefectsScreen]ga uzatadi.
 * [visible] joriy filter bo'yicha ro'yxat.
 */
data class DefectsUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val filter: DefectFilter = DefectFilter.Unfixed,
    val unfixed: List<Defect> = emptyList(),
    val fixed: List<Defect> = emptyList(),
    val error: String? = null,
) {
    /**
     * Recomputed from filter on every read, so switching filter just swaps lists without
     * reloading, since both stay in state.
     */
    val visible: List<Defect>
        get() = when (filter) {
            DefectFilter.Unfixed -> unfixed
            DefectFilter.Fixed -> fixed
        }
}
