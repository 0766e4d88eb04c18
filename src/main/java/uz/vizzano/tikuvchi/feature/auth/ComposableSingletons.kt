/*
 * Holds three composable lambdas that each render LoginScreen with a fixed sample LoginUiState and
 * empty callbacks, so no input or submit event alters the state shown.
 */
package uz.vizzano.tikuvchi.feature.auth

import androidx.compose.runtime.Composable

internal object ComposableSingletons {
    /**
     * Uses the default LoginUiState, so both fields are blank, rememberMe is true and canSubmit is
     * false.
     */
    @JvmField
    val loginPreviewEmpty: @Composable () -> Unit = @Composable {
        LoginScreen(
            uiState = LoginUiState(),
            onUsernameChange = {},
            onPasswordChange = {},
            onRememberMeChange = {},
            onTogglePasswordVisibility = {},
            onSubmit = {},
        )
    }

    /**
     * Both fields are non-blank and isLoading is false, so canSubmit is true alongside the
     * formError message.
     */
    @JvmField
    val loginPreviewFormError: @Composable () -> Unit = @Composable {
        LoginScreen(
            uiState = LoginUiState(
                username = "demo_user",
                password = "wrong",
                formError = "Parol noto'g'ri",
            ),
            onUsernameChange = {},
            onPasswordChange = {},
            onRememberMeChange = {},
            onTogglePasswordVisibility = {},
            onSubmit = {},
        )
    }

    /**
     * isLoading is true, so canSubmit is false even though username and password are both filled.
     */
    @JvmField
    val loginPreviewLoading: @Composable () -> Unit = @Composable {
        LoginScreen(
            uiState = LoginUiState(
                username = "demo_user",
                password = "PREVIEW_PASSWORD",
                isLoading = true,
            ),
            onUsernameChange = {},
            onPasswordChange = {},
            onRememberMeChange = {},
            onTogglePasswordVisibility = {},
            onSubmit = {},
        )
    }
}
