/*
 * Outcome of a work request: DailyWork on success, otherwise a typed WorkError for display.
 */
package uz.vizzano.tikuvchi.domain.work

sealed interface WorkResult {
    data class Success(val data: DailyWork) : WorkResult
    data class Failure(val error: WorkError) : WorkResult
}
