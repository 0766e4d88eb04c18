/*
 * Draws a single-line Material3 TextField whose built-in indicator lines are transparent and whose
 * container is transparent except when disabled, so the visible outline comes from the private
 * fieldBorder modifier. Border color and width are animated values. They are driven by the field's
 * focus state, read from an interaction source shared with the TextField, and by the enabled flag
 * and the error string. A non-null error also sets isError and adds a caption row under the field.
 * Password masking and the Eye toggle depend on isPassword and passwordVisible, and the caller
 * owns that visibility state and flips it through onTogglePasswordVisibility.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.EyeOff
import com.composables.icons.lucide.Lucide

import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * App maydoni — a text field with an animated outline.
 * Optional: leading icon, trailing password Eye toggle, error text below
 * (with CircleAlert icon). Field interior shows placeholder when empty, real text when typing.
 *
 * Border color and width transitions use a 140ms tween.
 */
@Composable
fun AppTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    enabled: Boolean = true,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    onTogglePasswordVisibility: (() -> Unit)? = null,
    leadingIcon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Remembered so the same source survives recomposition; it is also handed to the TextField
    // below, which is what makes `focused` track this field's own focus events.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()

    // Branch order sets priority: disabled beats error, and error beats focus. So a disabled field
    // with an error gets borderSubtle, and a focused field with an error stays error600 instead of
    // primary600.
    val borderColor by animateColorAsState(
        targetValue = when {
            !enabled -> Palette.borderSubtle
            error != null -> Palette.error600
            focused -> Palette.primary600
            else -> Palette.borderStrong
        },
        animationSpec = tween(Motion.fastMs),
        label = "fieldBorder",
    )
    // Width depends only on focus, not on error or enabled, so an errored field thickens to 2.dp
    // while focused. Both animations share Motion.fastMs, so color and width move together.
    val borderWidth by animateDpAsState(
        targetValue = if (focused) FieldFocusBorderWidth else Sizing.borderWidth,
        animationSpec = tween(Motion.fastMs),
        label = "fieldBorderWidth",
    )

    // The same shape goes to the border and to the TextField's `shape`, so the outline follows the
    // rounded container, including the surfaceSunken background shown when disabled.
    val shape = RoundedCornerShape(Radius.pill)

    Column(modifier = modifier.fillMaxWidth()) {
        // Merging over the ambient style lets AppType.bodyLarge override any properties it sets
        // while keeping the rest from the surrounding theme.
        val baseStyle = LocalTextStyle.current.merge(AppType.bodyLarge)

        // The height is fixed and fieldBorder comes after it in the chain, so the stroke is drawn
        // around those fixed bounds.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(Sizing.fieldHeight)
                .fieldBorder(borderColor, borderWidth, shape),
            enabled = enabled,
            singleLine = true,
            textStyle = baseStyle,
            placeholder = {
                Text(
                    text = placeholder,
                    color = Palette.textPlaceholder,
                    style = AppType.bodyLarge,
                )
            },
            leadingIcon = leadingIcon?.let { icon ->
                {
                    // Decorative, so there is no content description. Its tint comes from the
                    // leading-icon colors below: primary600 when focused, textMuted otherwise,
                    // error600 on error.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(Sizing.iconMd),
                    )
                }
            },
            trailingIcon = if (isPassword && onTogglePasswordVisibility != null) {
                {
                    // Shown only when isPassword is true and a callback exists. If isPassword is
                    // true and the callback is null, the text stays masked with no toggle. The
                    // icon shows the action a tap performs: EyeOff while the text is visible, Eye
                    // while it is hidden.
                    IconButton(onClick = onTogglePasswordVisibility) {
                        Icon(
                            imageVector = if (passwordVisible) Lucide.EyeOff else Lucide.Eye,
                            contentDescription = if (passwordVisible) "Parolni yashirish" else "Parolni ko'rsatish",
                            modifier = Modifier.size(Sizing.iconMd),
                        )
                    }
                }
            } else null,
            visualTransformation = if (isPassword && !passwordVisible) {
                // Masking only changes what is displayed; onValueChange still receives the plain
                // typed text.
                PasswordVisualTransformation()
            } else {
                VisualTransformation.None
            },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
            keyboardActions = keyboardActions,
            isError = error != null,
            interactionSource = interactionSource,
            shape = shape,
            colors = TextFieldDefaults.colors(
                focusedTextColor = Palette.textStrong,
                unfocusedTextColor = Palette.textPrimary,
                disabledTextColor = Palette.textDisabled,
                errorTextColor = Palette.textStrong,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Palette.surfaceSunken,
                errorContainerColor = Color.Transparent,
                cursorColor = Palette.primary600,
                errorCursorColor = Palette.error600,
                selectionColors = TextSelectionColors(
                    handleColor = Palette.primary600,
                    backgroundColor = Palette.primary200,
                ),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                errorIndicatorColor = Color.Transparent,
                focusedLeadingIconColor = Palette.primary600,
                unfocusedLeadingIconColor = Palette.textMuted,
                disabledLeadingIconColor = Palette.textDisabled,
                errorLeadingIconColor = Palette.error600,
                focusedTrailingIconColor = Palette.textSecondary,
                unfocusedTrailingIconColor = Palette.textMuted,
                errorTrailingIconColor = Palette.error600,
                focusedPlaceholderColor = Palette.textPlaceholder,
                unfocusedPlaceholderColor = Palette.textPlaceholder,
                disabledPlaceholderColor = Palette.textDisabled,
                errorPlaceholderColor = Palette.textPlaceholder,
            ),
        )

        // Any non-null error turns on this caption, the red border and the TextField's error
        // colors at the same time.
        if (error != null) {
            // The start padding indents the caption away from the rounded field edge.
            Row(
                modifier = Modifier.padding(start = Spacing.s5, top = Spacing.s1),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Uses errorTextOnWhite, like the text beside it, rather than the error600 used
                // for the border, and is decorative with no content description.
                Icon(
                    imageVector = Lucide.CircleAlert,
                    contentDescription = null,
                    tint = Palette.errorTextOnWhite,
                    modifier = Modifier.size(Sizing.iconXs),
                )
                // Caption style; the message is shown exactly as passed in.
                Text(
                    text = error,
                    color = Palette.errorTextOnWhite,
                    style = AppType.caption,
                )
            }
        }
    }
}

/**
 * Border width while focused; unfocused fields use Sizing.borderWidth, and the change between the
 * two is animated.
 */
private val FieldFocusBorderWidth = 2.dp

/**
 * Wraps the animated width and color in a BorderStroke and clips it to the given shape. Because
 * every indicator color is transparent, this stroke is the field's only visible outline.
 */
private fun Modifier.fieldBorder(
    color: Color,
    width: Dp,
    shape: RoundedCornerShape,
): Modifier = this.border(
    BorderStroke(width, color),
    shape,
)
