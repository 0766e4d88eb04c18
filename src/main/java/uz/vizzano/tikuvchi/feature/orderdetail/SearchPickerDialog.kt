/*
 * Builds a searchable single-choice picker as a full-width modal dialog, plus a round icon button
 * to open it. The dialog keeps the query text in its own remembered state and filters the caller's
 * full option list on every recomposition. Each option's text comes only from optionLabel, both
 * for matching and for marking the current selection. Choosing a row only reports the option
 * through onSelect, so the caller decides whether to close the dialog; the close button, back
 * press and outside taps all go to onDismiss. The search field takes focus once the dialog window
 * opens.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.composables.icons.lucide.Check
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Search
import com.composables.icons.lucide.X
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Upper bound on the result list's height; longer result lists scroll inside this box instead of
 * growing the dialog.
 */
private val ResultsMaxHeight = 340.dp

/**
 * Round search-icon button that opens a picker. Background, border and icon
 * tint switch between the primary and the muted palette with [enabled].
 */
@Composable
fun SearchIconButton(
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(Radius.full)
    // Clip comes before background and clickable so the fill and the press ripple both take the
    // round shape.
    Box(
        modifier = modifier
            .size(Sizing.fieldHeight)
            .clip(shape)
            .background(if (enabled) Palette.primary50 else Palette.surfaceSunken)
            .border(
                Sizing.borderWidth,
                if (enabled) Palette.primary200 else Palette.borderSubtle,
                shape,
            )
            // No click is delivered while disabled.
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The icon carries the button's accessibility label, since the box itself has no text.
        Icon(
            imageVector = Lucide.Search,
            contentDescription = contentDescription,
            modifier = Modifier.size(Sizing.iconMd),
            tint = if (enabled) Palette.primary600 else Palette.textDisabled,
        )
    }
}

/**
 * A modal card with a search field and the matching options listed below as
 * tappable rows. The row whose label equals [selectedLabel] is tinted and
 * carries a check icon.
 *
 * Filtering happens inside the dialog, so pass the full [options] list: every
 * whitespace-separated token of the query must occur in an option's label,
 * ignoring case.
 */
@Composable
fun <T> SearchPickerDialog(
    title: String,
    placeholder: String,
    options: List<T>,
    optionLabel: (T) -> String,
    selectedLabel: String?,
    onSelect: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    // The query lives only while this composable stays in the composition, so a newly shown dialog
    // starts with an empty search.
    var query by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }

    // Splitting on single spaces leaves empty pieces for repeated spaces, which the filter drops:
    // "  Red  Shirt " becomes "red  shirt" and then the tokens ["red", "shirt"].
    val tokens = query.trim().lowercase().split(" ").filter { !it.isBlank() }
    // With no tokens the caller's list is shown unfiltered. Otherwise optionLabel runs once per
    // option on each recomposition.
    val shown = if (tokens.isEmpty()) options else
        options.filter { option ->
            val text = optionLabel(option).lowercase()
            // Each token is a plain substring test and order does not matter, so "shirt red"
            // matches "Red shirt", while "reds" does not.
            tokens.all { it in text }
        }

    // Turning off the platform default width lets the card span the window, minus the horizontal
    // padding set below.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Focus the search field when the dialog opens. Launched inside the dialog's own window, so
        // it runs once that window has composed the field.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
        // The first padding is the outer margin around the card; clip and background then shape
        // the card, and the second padding insets the content inside it. Reordering these
        // modifiers would move the margin inside the card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.s5)
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
        ) {
            // Title row with a close button.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = title,
                    style = AppType.h2Mobile,
                    color = Palette.textStrong,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(Spacing.s2))
                // The close button calls the same onDismiss as back presses and taps outside the
                // dialog.
                Box(
                    modifier = Modifier
                        .size(Sizing.controlMdTouch)
                        .clip(RoundedCornerShape(Radius.full))
                        .background(Palette.surfaceSunken)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Lucide.X,
                        contentDescription = "Yopish",
                        modifier = Modifier.size(Sizing.iconMd),
                        tint = Palette.textMuted,
                    )
                }
            }
            Spacer(Modifier.height(Spacing.s4))
            // The attached focusRequester is the target of the LaunchedEffect above, so the
            // keyboard opens ready for typing.
            AppTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = placeholder,
                leadingIcon = Lucide.Search,
                modifier = Modifier.focusRequester(focusRequester),
                imeAction = ImeAction.Search,
            )
            Spacer(Modifier.height(Spacing.s4))
            // This branch also covers an empty options list, not only a query that matches
            // nothing.
            if (shown.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Spacing.s8),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Hech narsa topilmadi",
                        style = AppType.body,
                        color = Palette.textMuted,
                    )
                }
            } else {
                // Matches render as tappable rows in a height-bounded list.
                val shape = RoundedCornerShape(Radius.md)
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = ResultsMaxHeight)
                        .clip(shape)
                        .border(Sizing.borderWidth, Palette.borderSubtle, shape),
                ) {
                    // Items have no keys, so rows are identified by their position in the filtered
                    // list, and the index is unused.
                    itemsIndexed(shown) { _, option ->
                        val label = optionLabel(option)
                        // Selection is matched by label text, not by option identity, so every
                        // option whose label equals selectedLabel is highlighted; a null
                        // selectedLabel highlights nothing.
                        val isSelected = label == selectedLabel
                        // The tap only forwards the option; the row does not close the dialog or
                        // change the query.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = { onSelect(option) })
                                .background(if (isSelected) Palette.primary50 else Color.Transparent)
                                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weight takes the remaining width, leaving room for the check
                            // icon, and long labels stop at two lines with an ellipsis.
                            Text(
                                text = label,
                                style = AppType.body,
                                color = if (isSelected) Palette.primary700 else Palette.textPrimary,
                                modifier = Modifier.weight(1f),
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The spacer and check are added only for selected rows, so unselected
                            // labels use the full row width.
                            if (isSelected) {
                                Spacer(Modifier.width(Spacing.s2))
                                Icon(
                                    imageVector = Lucide.Check,
                                    // Decorative; the row's text is the label.
                                    contentDescription = null,
                                    modifier = Modifier.size(Sizing.iconSm),
                                    tint = Palette.primary600,
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(Spacing.s3))
                // The count reflects the filtered list and appears only when at least one option
                // matches.
                Text(
                    text = "${shown.size} ta natija",
                    style = AppType.caption,
                    color = Palette.textMuted,
                    modifier = Modifier.padding(start = Spacing.s2),
                )
            }
        }
    }
}
