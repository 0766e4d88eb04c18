/*
 * Renders a controlled, multi-line chat text box on top of BasicTextField. The caller owns the
 * text: it passes in value and gets edits back through onValueChange. A single
 * MutableInteractionSource is shared between the text field and a focus collector. The resulting
 * focus flag drives two parallel animations, for border colour and border width. The decoration
 * box layers the placeholder under the editable text inside a padded box.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Ko'p qatorli xabar maydoni: [MaxLines] qatorgacha va [MaxHeight] balandlikkacha o'sadi.
 * Fokusda chegara rangi va qalinligi animatsiya bilan o'zgaradi; maydon bo'sh bo'lsa
 * [placeholder] ko'rsatiladi.
 */
@Composable
fun ChatInputField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition; BasicTextField emits focus
    // interactions into it, which feed isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true while the field holds focus and triggers recomposition on each change,
    // restarting both border animations.
    val isFocused by interactionSource.collectIsFocusedAsState()

    // Shares Motion.fastMs with the width animation so colour and thickness move together, for
    // example from borderStrong to primary600 on focus.
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) Palette.primary600 else Palette.borderStrong,
        animationSpec = tween(durationMillis = Motion.fastMs),
        label = "chatFieldBorder",
    )
    // Animates between Sizing.borderWidth when unfocused and FocusBorderWidth when focused.
    val borderWidth by animateDpAsState(
        targetValue = if (isFocused) FocusBorderWidth else Sizing.borderWidth,
        animationSpec = tween(durationMillis = Motion.fastMs),
        label = "chatFieldBorderWidth",
    )
    // The same shape is used for both clip and border, so the background fill and the stroke share
    // rounded corners.
    val shape = RoundedCornerShape(Radius.xl)
    // Remembered without keys, so the selection colours are built once and reused on every
    // recomposition.
    val selectionColors = remember {
        TextSelectionColors(handleColor = Palette.primary600, backgroundColor = Palette.primary200)
    }

    // Scopes the custom selection handle and highlight colours to this field only.
    CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
        // The modifier order matters: clip comes before background so the fill is rounded, and
        // defaultMinSize sets the floor while heightIn caps growth at MaxHeight.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier
                .fillMaxWidth()
                .clip(shape)
                .background(Palette.surfaceCard)
                .border(BorderStroke(borderWidth, borderColor), shape)
                .defaultMinSize(minHeight = Sizing.fieldHeight)
                .heightIn(max = MaxHeight),
            textStyle = LocalTextStyle.current.merge(AppType.bodyLarge)
                .copy(color = Palette.textStrong),
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Default, // ko'p qatorli — Enter yangi qator qo'shadi
            ),
            singleLine = false,
            maxLines = MaxLines,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(Palette.primary600),
            decorationBox = { inner ->
                Box(
                    modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // Tests the caller's value, so the placeholder disappears as soon as any
                    // character exists, including whitespace.
                    if (value.isEmpty()) {
                        Text(
                            text = placeholder,
                            color = Palette.textPlaceholder,
                            style = AppType.bodyLarge,
                        )
                    }
                    // The inner text field must be invoked here; it draws after the placeholder,
                    // so the cursor and text render on top of it.
                    inner()
                }
            },
        )
    }
}

/**
 * Past five lines the field stops growing and scrolls its content internally.
 */
private const val MaxLines = 5
/**
 * Acts together with MaxLines, and whichever limit is reached first wins.
 */
private val MaxHeight = 140.dp // ~5 qator
private val FocusBorderWidth = 2.dp
