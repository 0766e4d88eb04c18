/*
 * The login flow's UI. LoginRoute collects LoginViewModel's state, passes it to the stateless
 * LoginScreen, and wires each user action to a view-model method. LoginScreen only draws what
 * LoginUiState says: field values, errors, the loading flag and canSubmit. It never changes state
 * itself. When the state carries a logged-in user, the route hands that user to onLoggedIn first
 * and then asks the view model to reset.
 */
package uz.vizzano.tikuvchi.feature.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Scissors
import com.composables.icons.lucide.User
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.domain.auth.AuthUser
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * hiltViewModel() supplies the view model from the nearest ViewModelStoreOwner unless a caller
 * passes one, so it can outlive this composable.
 */
@Composable
fun LoginRoute(
    onLoggedIn: (AuthUser) -> Unit,
    viewModel: LoginViewModel = hiltViewModel(),
) {
    // Collection pauses when the lifecycle falls below STARTED. No state updates reach the UI
    // while the screen is not visible.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Kirish muvaffaqiyatli — foydalanuvchi sessiyaga topshiriladi.
    LaunchedEffect(uiState.loggedInUser) {
        // The effect restarts whenever loggedInUser changes. A null value does nothing, so the
        // effect acts only once a login succeeds.
        uiState.loggedInUser?.let { user ->
            onLoggedIn(user)
            // This must run after onLoggedIn. It sets loggedInUser back to null, and the effect
            // then restarts with null and does nothing, so the same user is never handed over
            // twice.
            viewModel.onLoggedInConsumed()
        }
    }
    // Method references keep each callback stable across recompositions, so LoginScreen needs no
    // lambdas of its own.
    LoginScreen(
        uiState = uiState,
        onUsernameChange = viewModel::onUsernameChange,
        onPasswordChange = viewModel::onPasswordChange,
        onRememberMeChange = viewModel::onRememberMeChange,
        onTogglePasswordVisibility = viewModel::onTogglePasswordVisibility,
        onSubmit = viewModel::onSubmit,
    )
}

/**
 * Kirish ekrani: login, parol (ko'rsatish/yashirish), "eslab qolish" va Kirish tugmasi.
 * Tugma faqat [LoginUiState.canSubmit] bo'lganda yoqiladi.
 */
@Composable
fun LoginScreen(
    uiState: LoginUiState,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onRememberMeChange: (Boolean) -> Unit,
    onTogglePasswordVisibility: () -> Unit,
    onSubmit: () -> Unit,
) {
    // The fields are locked while a request is in flight, so what is sent is what is shown.
    val enabled = !uiState.isLoading
    // The system-bar and keyboard insets are applied before verticalScroll, so an open keyboard
    // shrinks the scroll viewport and the lower fields can be scrolled into view. The padding
    // after the scroll modifier is padding inside the scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .systemBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = Spacing.s6, vertical = Spacing.s10),
        verticalArrangement = Arrangement.Center,
    ) {
        // The icon is decorative, so a null contentDescription keeps screen readers from
        // announcing it.
        Icon(
            imageVector = Lucide.Scissors,
            contentDescription = null,
            tint = Palette.primary600,
            modifier = Modifier.size(Sizing.iconXl),
        )
        Spacer(Modifier.height(Spacing.s4))
        Text("Tikuvchi", style = AppType.h2Mobile, color = Palette.textStrong)
        Text("Hisobingizga kiring", style = AppType.body, color = Palette.textMuted)
        Spacer(Modifier.height(Spacing.s8))
        // usernameError comes from the view model, which clears it as soon as the user types in
        // this field.
        AppTextField(
            value = uiState.username,
            onValueChange = onUsernameChange,
            placeholder = "Login",
            error = uiState.usernameError,
            enabled = enabled,
            leadingIcon = Lucide.User,
        )
        Spacer(Modifier.height(Spacing.s3))
        // The keyboard's Done action checks canSubmit, the same flag that enables the button, so
        // the keyboard cannot submit a form the button would refuse. The view model's onSubmit
        // repeats the check anyway.
        AppTextField(
            value = uiState.password,
            onValueChange = onPasswordChange,
            placeholder = "Parol",
            error = uiState.passwordError,
            enabled = enabled,
            isPassword = true,
            passwordVisible = uiState.passwordVisible,
            onTogglePasswordVisibility = onTogglePasswordVisibility,
            leadingIcon = Lucide.Lock,
            keyboardType = KeyboardType.Password,
            imeAction = ImeAction.Done,
            keyboardActions = KeyboardActions(onDone = { if (uiState.canSubmit) onSubmit() }),
        )
        Spacer(Modifier.height(Spacing.s2))
        // The whole row toggles, so the label is as much a target as the box.
        Row(
            modifier = Modifier.toggleable(
                value = uiState.rememberMe,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onRememberMeChange,
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With onCheckedChange null, the checkbox takes no clicks of its own. Clicks go only
            // to the Row's toggleable, so one tap toggles once and the row is read out as a single
            // checkbox.
            Checkbox(
                checked = uiState.rememberMe,
                onCheckedChange = null,
                enabled = enabled,
                colors = CheckboxDefaults.colors(
                    checkedColor = Palette.primary600,
                    uncheckedColor = Palette.borderStrong,
                ),
            )
            Text(
                "Meni eslab qol",
                style = AppType.body,
                color = Palette.textPrimary,
                modifier = Modifier.padding(start = Spacing.s2),
            )
        }
        // formError holds any message that belongs to no visible field, such as wrong credentials,
        // network, timeout or server errors, and validation errors on other keys. The row is shown
        // only while that message is non-null.
        uiState.formError?.let { message ->
            Row(
                modifier = Modifier.padding(top = Spacing.s3),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon only marks the message, whose text carries the meaning, so it has no
                // description.
                Icon(
                    imageVector = Lucide.CircleAlert,
                    contentDescription = null,
                    tint = Palette.errorTextOnWhite,
                    modifier = Modifier.size(Sizing.iconSm),
                )
                Text(message, style = AppType.body, color = Palette.errorTextOnWhite)
            }
        }
        Spacer(Modifier.height(Spacing.s6))
        // While a request is in flight, the label changes and canSubmit is expected to be false.
        // For example, a second tap during loading is ignored both here and by onSubmit's own
        // check.
        PrimaryButton(
            text = if (uiState.isLoading) "Kirilmoqda…" else "Kirish",
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            enabled = uiState.canSubmit,
        )
    }
}
