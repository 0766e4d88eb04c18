/*
 * Reports an activity outcome as either a summary or a WorkError.
 */
package uz.vizzano.tikuvchi.domain.activity

import uz.vizzano.tikuvchi.domain.work.WorkError

sealed interface ActivityResult {
    data class Success(val data: ActivitySummary) : ActivityResult
    data class Failure(val error: WorkError) : ActivityResult
}
