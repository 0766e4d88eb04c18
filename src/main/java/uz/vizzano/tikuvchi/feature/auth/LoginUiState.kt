package uz.vizzano.tikuvchi.feature.auth

import uz.vizzano.tikuvchi.domain.auth.AuthUser

/**
 * Kirish ekranining holati.
 */
data class LoginUiState(
    val username: String = "",
    val password: String = "",
    val rememberMe: Boolean = true,
    val passwordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val usernameError: String? = null,
    val passwordError: String? = null,
    val formError: String? = null,
    val loggedInUser: AuthUser? = null,
) {
    /** Yoqish: ikkala maydon ham to'la. Loading'da avtomatik o'chadi. */
    val canSubmit: Boolean
        get() = username.isNotBlank() && password.isNotBlank() && !isLoading
}
