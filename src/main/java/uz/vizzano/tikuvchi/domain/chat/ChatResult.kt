package uz.vizzano.tikuvchi.domain.chat

import uz.vizzano.tikuvchi.domain.work.WorkError

/**
 * Either the chat data or a typed error, never both. Writes with nothing to return use Unit.
 */
sealed interface ChatResult<out T> {
    data class Success<T>(val data: T) : ChatResult<T>
    data class Failure(val error: WorkError) : ChatResult<Nothing>
}
