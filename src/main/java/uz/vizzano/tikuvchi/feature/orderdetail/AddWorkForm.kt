/*
 * Renders a header, a full-width toggle pill and an animated inline form for adding a work entry.
 * Field values, errors and the saving flag are read from the hoisted AddWorkFormState, and every
 * edit is reported back through a callback. Locally the form keeps only two things: which search
 * dialog is open, and each dropdown's own expanded flag. The category choice gates the
 * tarifikatsiya dropdown, whose options come from the caller as itemsInCategory. Opening a search
 * dialog collapses both inline lists. Submission goes through SubmitButton, which is gated by
 * form.canSubmit, or through the keyboard Done action on the quantity field.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.Check
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.FolderOpen
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.Save
import com.composables.icons.lucide.X

import uz.vizzano.tikuvchi.core.format.formatSomDecimal
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.domain.work.WorkItem
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Caps the height of an inline option list; longer lists scroll inside it because the list column
 * is verticalScroll.
 */
private val DropdownMaxHeight = 240.dp

/**
 * Expandable "yangi ish qo'shish" form: a full-width pill that opens an inline, animated form with
 * chained category → tarifikatsiya selection (the latter only unlocks once a category is chosen),
 * a quantity field, a running subtotal, and the submit action. Selection state is hoisted in
 * [AddWorkFormState].
 */
@Composable
fun AddWorkCard(
    form: AddWorkFormState,
    categories: List<String>,
    itemsInCategory: List<WorkItem>,
    onToggle: () -> Unit,
    onCategorySelect: (String) -> Unit,
    onItemSelect: (WorkItem) -> Unit,
    onQuantityChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // Which search dialog is open, if any. Cleared when the form closes so it doesn't reopen
    // orphaned next time.
    var searchTarget by remember { mutableStateOf<SearchTarget?>(null) }
    // The dialogs are composed inside the AnimatedVisibility content, so a dialog left open would
    // survive closing the form and return on the next open. This write happens during composition
    // and triggers one recomposition. The null check keeps it from writing on every pass.
    if (!form.isOpen && searchTarget != null) searchTarget = null

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(Sizing.controlLgTouch)
                    .clip(RoundedCornerShape(Radius.md))
                    .background(Palette.primary50),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Lucide.FolderOpen,
                    null,
                    Modifier.size(Sizing.iconMd),
                    tint = Palette.primary600,
                )
            }
            Spacer(Modifier.width(Spacing.s3))
            Column {
                Text(
                    "Yangi ish qo'shish",
                    style = AppType.h3Mobile,
                    color = Palette.textStrong,
                )
                Spacer(Modifier.height(Spacing.s1))
                Text(
                    "Formani ochib, kategoriya va tarifikatsiyani tanlang",
                    style = AppType.bodySmall,
                    color = Palette.primary600,
                )
            }
        }
        Spacer(Modifier.height(Spacing.s4))

        // The same onToggle is used for opening and closing; only the icon and label depend on
        // form.isOpen.
        FormToggleButton(isOpen = form.isOpen, onClick = onToggle)

        // Opening uses the normal duration and closing the fast one. During the exit animation the
        // content below stays composed and still reads the current form values.
        AnimatedVisibility(
            visible = form.isOpen,
            enter = fadeIn(tween(Motion.normalMs)) + expandVertically(tween(Motion.normalMs)),
            exit = fadeOut(tween(Motion.fastMs)) + shrinkVertically(tween(Motion.fastMs)),
        ) {
            Column {
                Spacer(Modifier.height(Spacing.s5))
                // A one-border-width line spanning the form, separating the header and toggle from
                // the fields.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(Sizing.borderWidth)
                        .background(Palette.borderSubtle),
                )
                Spacer(Modifier.height(Spacing.s5))

                // A single flag drives both the category dropdown and its search button, so
                // neither can be used while saving or while there are no categories.
                val categoryReady = !form.isSaving && categories.isNotEmpty()
                // The empty case is not checked here, so a chosen category with no items still
                // enables the dropdown, which then shows its empty-list message.
                val itemReady = !form.isSaving && form.selectedCategory != null
                // Builds one display string per item, dropping a null code or name and joining the
                // rest with two spaces, so code "A1" with name "Tikish" gives "A1  Tikish", and a
                // null code gives just "Tikish". The same string is passed as selectedLabel, and
                // Dropdown matches the highlighted row by comparing labels. Two items with
                // identical labels therefore both appear selected.
                val itemLabel: (WorkItem) -> String = { item ->
                    listOfNotNull(item.code, item.name).joinToString("  ")
                }

                FormField("Kategoriya") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) {
                            // Options are plain strings, so the identity lambda serves as the
                            // label. The list collapses whenever either search dialog is open.
                            Dropdown(
                                placeholder = "Kategoriyani tanlang",
                                selectedLabel = form.selectedCategory,
                                options = categories,
                                optionLabel = { it },
                                enabled = categoryReady,
                                collapsed = searchTarget != null,
                                onSelect = onCategorySelect,
                            )
                        }
                        Spacer(Modifier.width(Spacing.s2))
                        // Sets searchTarget rather than opening anything directly; the dialog is
                        // composed by the when block further down.
                        SearchIconButton(
                            "Kategoriyani qidirish",
                            categoryReady,
                            { searchTarget = SearchTarget.Category },
                        )
                    }
                }
                Spacer(Modifier.height(Spacing.s4))
                FormField("Tarifikatsiya") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.weight(1f)) {
                            // The placeholder reflects why the field is empty: no category yet, or
                            // no item picked within the chosen one.
                            Dropdown(
                                placeholder = if (form.selectedCategory == null)
                                    "Avval kategoriyani tanlang"
                                else
                                    "Tarifikatsiyani tanlang",
                                selectedLabel = form.selectedItem?.let(itemLabel),
                                options = itemsInCategory,
                                optionLabel = itemLabel,
                                enabled = itemReady,
                                collapsed = searchTarget != null,
                                onSelect = onItemSelect,
                            )
                        }
                        Spacer(Modifier.width(Spacing.s2))
                        SearchIconButton(
                            "Tarifikatsiyani qidirish",
                            itemReady,
                            { searchTarget = SearchTarget.Item },
                        )
                    }
                }

                // searchTarget holds a single value, so at most one dialog exists at a time. Each
                // dialog receives the current selection as a label string, not as the object.
                when (searchTarget) {
                    SearchTarget.Category -> SearchPickerDialog(
                        "Kategoriya",
                        "Kategoriya nomi",
                        categories,
                        { it },
                        form.selectedCategory,
                        { category ->
                            onCategorySelect(category)
                            // The selection callback runs first, then the dialog closes by
                            // clearing searchTarget. Dismissing without a choice only clears it.
                            searchTarget = null
                        },
                        { searchTarget = null },
                    )
                    // The item list and its labels are the same ones the inline dropdown uses, so
                    // the dialog and the dropdown highlight the same entry.
                    SearchTarget.Item -> SearchPickerDialog(
                        "Tarifikatsiya",
                        "Kod yoki nom",
                        itemsInCategory,
                        itemLabel,
                        form.selectedItem?.let(itemLabel),
                        { item ->
                            onItemSelect(item)
                            // Same order as the category dialog: report the item, then close.
                            searchTarget = null
                        },
                        { searchTarget = null },
                    )
                    null -> Unit
                }

                Spacer(Modifier.height(Spacing.s4))
                FormField("Soni") {
                    // The raw text is passed through unchanged; parsing into a number is done by
                    // form.parsedQuantity, which the subtotal below reads.
                    AppTextField(
                        value = form.quantity,
                        onValueChange = onQuantityChange,
                        placeholder = "0",
                        enabled = !form.isSaving,
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done,
                        // Done submits too, so an empty or zero quantity gets its message.
                        keyboardActions = KeyboardActions(onDone = { onSubmit() }),
                    )
                }

                // A subtotal exists only when an item is selected and the parsed quantity is above
                // zero. For example, quantity "3" with a unitPrice of 1500 gives 3 × 1500 = 4500,
                // which is then formatted. An unparsable, empty or zero quantity yields null, and
                // the row is hidden.
                val subtotal = form.selectedItem
                    ?.let { item -> form.parsedQuantity?.takeIf { it > 0 }?.let { qty -> qty * item.unitPrice } }
                if (subtotal != null) {
                    Spacer(Modifier.height(Spacing.s3))
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(Radius.md))
                            .background(Palette.surfaceSunken)
                            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "Jami",
                            style = AppType.bodySmall,
                            color = Palette.textMuted,
                        )
                        Text(
                            "${formatSomDecimal(subtotal)} so'm",
                            style = AppType.h3Mobile,
                            color = Palette.textStrong,
                        )
                    }
                }

                // Any error text in the state is shown between the subtotal and the submit button.
                // Clearing it is left to whoever owns AddWorkFormState.
                form.error?.let {
                    Spacer(Modifier.height(Spacing.s3))
                    Text(
                        it,
                        style = AppType.bodySmall,
                        color = Palette.errorTextOnWhite,
                    )
                }

                Spacer(Modifier.height(Spacing.s5))
                // isSaving is passed separately from enabled, so the spinner shows whenever saving
                // is true, whatever canSubmit says.
                SubmitButton(enabled = form.canSubmit, isSaving = form.isSaving, onClick = onSubmit)
            }
        }
    }
}

/**
 * A full-width dark pill. It always shows an icon and label pair, swapping X and "Yopish" for Plus
 * and "Ish qo'shish" based on isOpen.
 */
@Composable
private fun FormToggleButton(isOpen: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.neutral950)
            .clickable(onClick = onClick)
            .padding(vertical = Spacing.s4),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (isOpen) Lucide.X else Lucide.Plus,
            null,
            Modifier.size(Sizing.iconSm),
            tint = Palette.textOnColor,
        )
        Spacer(Modifier.width(Spacing.s2))
        Text(
            if (isOpen) "Yopish" else "Ish qo'shish",
            style = AppType.button,
            color = Palette.textOnColor,
        )
    }
}

/**
 * When disabled, the button turns neutral grey and its clickable ignores taps. While saving, the
 * spinner replaces the icon and label and keeps the same row height.
 */
@Composable
private fun SubmitButton(enabled: Boolean, isSaving: Boolean, onClick: () -> Unit) {
    val background = if (enabled) Palette.primary600 else Palette.neutral300
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = Spacing.s4),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isSaving) {
            CircularProgressIndicator(
                Modifier.size(Sizing.iconSm),
                color = Palette.textOnColor,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                Lucide.Save,
                null,
                Modifier.size(Sizing.iconSm),
                tint = Palette.textOnColor,
            )
            Spacer(Modifier.width(Spacing.s2))
            Text(
                "Qo'shish",
                style = AppType.button,
                color = Palette.textOnColor,
            )
        }
    }
}

/**
 * Stacks a label above arbitrary field content with a fixed gap. It adds no state and no
 * enablement of its own.
 */
@Composable
private fun FormField(label: String, content: @Composable () -> Unit) {
    Column {
        Text(
            label,
            style = AppType.label,
            color = Palette.textStrong,
        )
        Spacer(Modifier.height(Spacing.s2))
        content()
    }
}

/**
 * Pill-shaped select; options render inline under it. It closes itself when disabled or when
 * [collapsed] is set.
 */
@Composable
private fun <T> Dropdown(
    placeholder: String,
    selectedLabel: String?,
    options: List<T>,
    optionLabel: (T) -> String,
    enabled: Boolean,
    collapsed: Boolean = false,
    onSelect: (T) -> Unit,
) {
    // Each Dropdown keeps its own expanded flag, remembered by its position in the composition, so
    // the two dropdowns open independently of each other.
    var expanded by remember { mutableStateOf(false) }
    // Closing is forced during composition whenever the control becomes disabled (for example when
    // saving starts) or when collapsed is set. The flag is never restored, so the list stays
    // closed after a dialog is dismissed.
    if ((!enabled || collapsed) && expanded) expanded = false

    // The chevron turns 180 degrees when open and back to 0 when closed, animated over the fast
    // duration.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(Motion.fastMs),
        label = "dropdownChevron",
    )
    val shape = RoundedCornerShape(Radius.full)
    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = Sizing.fieldHeight)
                .clip(shape)
                .background(if (enabled) Palette.surfaceCard else Palette.surfaceSunken)
                .border(
                    Sizing.borderWidth,
                    if (expanded) Palette.primary600 else Palette.borderStrong,
                    shape,
                )
                .clickable(enabled = enabled, onClick = { expanded = !expanded })
                .padding(horizontal = Spacing.s5),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Text color gives disabled precedence over placeholder: a disabled field with a
            // selection still shows its label in the disabled color.
            Text(
                selectedLabel ?: placeholder,
                modifier = Modifier.weight(1f),
                color = when {
                    !enabled -> Palette.textDisabled
                    selectedLabel == null -> Palette.textPlaceholder
                    else -> Palette.textPrimary
                },
                style = AppType.bodyLarge,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Icon(
                Lucide.ChevronDown,
                null,
                Modifier
                    .size(Sizing.iconMd)
                    .rotate(rotation),
                tint = if (enabled) Palette.textMuted else Palette.textDisabled,
            )
        }
        // Closing uses the instant duration, so the list disappears almost at once after a pick or
        // a forced collapse.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(Motion.fastMs)) + expandVertically(tween(Motion.fastMs)),
            exit = fadeOut(tween(Motion.instantMs)) + shrinkVertically(tween(Motion.instantMs)),
        ) {
            val listShape = RoundedCornerShape(Radius.md)
            Column(
                Modifier
                    .padding(top = Spacing.s2)
                    .fillMaxWidth()
                    .heightIn(max = DropdownMaxHeight)
                    .clip(listShape)
                    .background(Palette.surfaceCard)
                    .border(Sizing.borderWidth, Palette.borderSubtle, listShape)
                    .verticalScroll(rememberScrollState()),
            ) {
                // An empty option list still opens and shows a message instead of rows.
                if (options.isEmpty()) {
                    Text(
                        "Ro'yxat bo'sh",
                        modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                        color = Palette.textMuted,
                        style = AppType.body,
                    )
                } else {
                    options.forEach { option ->
                        val label = optionLabel(option)
                        // Selection is matched by comparing label strings, not the option objects,
                        // so highlighting depends only on what optionLabel returns.
                        val isSelected = label == selectedLabel
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The choice is reported before the list closes. The new
                                    // selectedLabel arrives from the caller on a later
                                    // recomposition.
                                    onSelect(option)
                                    expanded = false
                                }
                                .background(
                                    if (isSelected) Palette.primary50 else Color.Transparent,
                                )
                                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Rows allow two lines before ellipsis, while the pill above shows the
                            // selected label on one line.
                            Text(
                                label,
                                modifier = Modifier.weight(1f),
                                color = if (isSelected) Palette.primary700 else Palette.textPrimary,
                                style = AppType.body,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                            if (isSelected) {
                                Spacer(Modifier.width(Spacing.s2))
                                Icon(
                                    Lucide.Check,
                                    null,
                                    Modifier.size(Sizing.iconSm),
                                    tint = Palette.primary600,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
