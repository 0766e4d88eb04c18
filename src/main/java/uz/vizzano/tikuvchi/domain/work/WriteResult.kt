/*
 * Models a write outcome: the Success object, or a Failure carrying a WorkError.
 */
package uz.vizzano.tikuvchi.domain.work

sealed interface WriteResult {
    data object Success : WriteResult
    data class Failure(val error: WorkError) : WriteResult
}
