/*
 * Lists the kinds of authentication failure: field validation, bad credentials, an inactive
 * account, an unsupported role, and transport or server problems.
 */
package uz.vizzano.tikuvchi.domain.auth

sealed interface AuthError {
    /**
     * Maps each field name to its list of error messages.
     */
    data class Validation(val fieldErrors: Map<String, List<String>>) : AuthError

    data class InvalidCredentials(val serverMessage: String?) : AuthError

    data object AccountInactive : AuthError

    data class UnsupportedRole(val roleName: String?) : AuthError

    data object Network : AuthError

    data object Timeout : AuthError

    data class Server(val code: Int) : AuthError

    data class Unknown(val cause: String?) : AuthError
}
