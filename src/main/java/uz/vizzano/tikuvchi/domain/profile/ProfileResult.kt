package uz.vizzano.tikuvchi.domain.profile

import uz.vizzano.tikuvchi.domain.work.WorkError

/**
 * Either the month's profile or a WorkError; callers must handle both.
 */
sealed interface ProfileResult {
    data class Success(val data: Profile) : ProfileResult
    data class Failure(val error: WorkError) : ProfileResult
}

/**
 * Every photo call answers with the whole gallery, so the primary mark is always current.
 */
sealed interface PhotosResult {
    data class Success(val data: List<ProfilePhoto>) : PhotosResult
    data class Failure(val error: WorkError) : PhotosResult
}
