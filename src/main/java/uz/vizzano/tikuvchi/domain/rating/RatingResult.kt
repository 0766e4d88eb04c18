package uz.vizzano.tikuvchi.domain.rating

import uz.vizzano.tikuvchi.domain.work.WorkError

/** Reyting natijasi — Success tartiblangan ro'yxatni, Failure esa [WorkError]ni olib yuradi. */
sealed interface RatingResult {
    /**
     * An empty list is still Success: nobody logged work that day.
     */
    data class Success(val data: List<RatingEntry>) : RatingResult
    data class Failure(val error: WorkError) : RatingResult
}
