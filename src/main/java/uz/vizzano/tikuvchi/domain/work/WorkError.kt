package uz.vizzano.tikuvchi.domain.work

/**
 * Typed work/log failure; [userMessage] maps each case to a short Uzbek sentence for the worker,
 * so a case added here needs its sentence there.
 */
sealed interface WorkError {
    data object Network : WorkError
    data object Timeout : WorkError
    data object Unauthorized : WorkError
    data object NotFound : WorkError
    /** The server refused the operation. */
    data class Rejected(val serverMessage: String?) : WorkError
    /**
     * The code appears in parentheses in the worker-facing message.
     */
    data class Server(val code: Int) : WorkError
    data class Unknown(val message: String?) : WorkError
}
