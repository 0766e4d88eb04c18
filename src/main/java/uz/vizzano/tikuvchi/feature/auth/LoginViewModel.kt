package uz.vizzano.tikuvchi.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import uz.vizzano.tikuvchi.data.auth.AuthRepository
import uz.vizzano.tikuvchi.data.auth.AuthResult
import uz.vizzano.tikuvchi.domain.auth.AuthError

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: AuthRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    // Typing into a field clears that field's error and the form error.
    fun onUsernameChange(value: String) {
        _state.update { it.copy(username = value, usernameError = null, formError = null) }
    }

    fun onPasswordChange(value: String) {
        _state.update { it.copy(password = value, passwordError = null, formError = null) }
    }

    fun onRememberMeChange(value: Boolean) {
        _state.update { it.copy(rememberMe = value) }
    }

    fun onTogglePasswordVisibility() {
        _state.update { it.copy(passwordVisible = !it.passwordVisible) }
    }

    fun onSubmit() {
        val current = _state.value
        if (!current.canSubmit) return
        _state.update { it.copy(isLoading = true, usernameError = null, passwordError = null, formError = null) }
        viewModelScope.launch {
            when (val result = repository.login(current.username, current.password, current.rememberMe)) {
                is AuthResult.Success -> _state.update { it.copy(isLoading = false, loggedInUser = result.user) }
                is AuthResult.Failure -> _state.update { it.withError(result.error).copy(isLoading = false) }
            }
        }
    }

    /**
     * The ViewModel outlives the login screen (it is scoped to the activity), so once the session
     * has taken the user the form starts empty again; otherwise the next logout would sign the
     * same user straight back in.
     */
    fun onLoggedInConsumed() {
        _state.value = LoginUiState()
    }
}

/** Xatoni maydon yoki forma xabariga aylantiradi. */
private fun LoginUiState.withError(error: AuthError): LoginUiState = when (error) {
    is AuthError.Validation -> {
        val username = error.fieldErrors["username"]?.firstOrNull()
        val password = error.fieldErrors["password"]?.firstOrNull()
        // Errors on fields this form does not show go to the form line.
        val other = error.fieldErrors.filterKeys { it != "username" && it != "password" }.values.flatten().firstOrNull()
        copy(usernameError = username, passwordError = password, formError = other)
    }
    is AuthError.InvalidCredentials -> copy(formError = error.serverMessage ?: "Login yoki parol noto'g'ri")
    AuthError.AccountInactive -> copy(formError = "Hisobingiz faol emas. Rahbariyatga murojaat qiling.")
    is AuthError.UnsupportedRole -> copy(formError = "Bu ilova faqat tikuvchilar uchun")
    AuthError.Network -> copy(formError = "Internet aloqasi yo'q")
    AuthError.Timeout -> copy(formError = "Server javob bermadi. Qayta urinib ko'ring.")
    is AuthError.Server -> copy(formError = "Server xatosi (${error.code})")
    is AuthError.Unknown -> copy(formError = "Noma'lum xato. Qayta urinib ko'ring.")
}
