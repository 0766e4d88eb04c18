package uz.vizzano.tikuvchi.domain.defect

import uz.vizzano.tikuvchi.domain.work.WorkError

/** Defect outcome — Success carries the defect list, Failure the [WorkError]. */
sealed interface DefectResult {
    /**
     * An empty list is still Success; errors travel only through Failure.
     */
    data class Success(val data: List<Defect>) : DefectResult
    data class Failure(val error: WorkError) : DefectResult
}
