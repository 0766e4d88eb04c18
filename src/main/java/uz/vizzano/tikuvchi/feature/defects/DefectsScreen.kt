/*
 * Renders the defects tab: a two-way filter switcher above a body that shows loading skeletons, an
 * error with a retry button, an empty message, or a lazy list of defect cards. DefectsScreen takes
 * everything it shows from DefectsUiState and passes filter choices and retries up through
 * callbacks. Its only local state is the defect whose photo is open fullscreen; tapping a card
 * image sets it, and the viewer's dismiss clears it. Each card stacks the photo with an optional
 * fixer badge, the order name, an optional work type, the OTK and fixer rows, the date and time,
 * and a penalty block whose rows are coloured by the sign of the amount and by penalty kind.
 */
package uz.vizzano.tikuvchi.feature.defects

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.CircleCheck
import com.composables.icons.lucide.CircleX
import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.Clock
import com.composables.icons.lucide.Expand
import com.composables.icons.lucide.Image
import com.composables.icons.lucide.Info
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Wrench

import uz.vizzano.tikuvchi.core.format.formatSomDecimal
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.core.ui.components.shimmerBackground
import uz.vizzano.tikuvchi.domain.defect.Defect
import uz.vizzano.tikuvchi.domain.defect.DefectFilter
import uz.vizzano.tikuvchi.domain.defect.DefectPenalty
import uz.vizzano.tikuvchi.domain.defect.PenaltyKind
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Width-to-height ratio shared by the real card image and the loading skeleton's image box, so a
 * skeleton occupies the same height as a loaded photo of the same width.
 */
private const val DefectImageAspect = 4f / 3f
/**
 * Number of skeleton cards LoadingList draws while state.isLoading is true.
 */
private const val LoadingPlaceholderCount = 2
/**
 * Width of the solid red strip along the left edge of the penalty block.
 */
private val PenaltyAccentWidth = 4.dp
/**
 * Translucent black (alpha 0x66 out of 0xFF, about 40%) behind the expand icon, so the white icon
 * stays visible over any photo.
 */
private val ZoomBadgeBackground = Color(0x66000000)

/**
 * Stateless with respect to data: the filter, the counts, the list and the loading and error flags
 * all come from state, and the only remembered value is the defect chosen for fullscreen viewing.
 */
@Composable
fun DefectsScreen(
    state: DefectsUiState,
    onFilterSelect: (DefectFilter) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the whole Defect rather than just its URL, so the viewer can also show the order name.
    // It is kept with remember, not rememberSaveable, so it survives recomposition but resets on
    // configuration change.
    var fullscreenDefect by remember { mutableStateOf<Defect?>(null) }

    // Nothing is shown when the chosen defect has no imageUrl. In practice that case does not
    // arise, because DefectImage only makes the image clickable when a URL exists.
    fullscreenDefect?.let { defect ->
        defect.imageUrl?.let { url ->
            DefectImageViewer(
                imageUrl = url,
                orderName = defect.orderName,
                onDismiss = { fullscreenDefect = null },
            )
        }
    }

    // statusBarsPadding keeps the filter switcher below the system status bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        // Counts come from the sizes of the unfixed and fixed lists rather than from visible, so
        // both chips show their totals whichever filter is active.
        FilterSwitcher(
            filter = state.filter,
            unfixedCount = state.unfixed.size,
            fixedCount = state.fixed.size,
            onSelect = onFilterSelect,
            modifier = Modifier.padding(
                start = Spacing.s4,
                top = Spacing.s3,
                end = Spacing.s4,
                bottom = Spacing.s3,
            ),
        )
        // Branch order decides precedence. Loading beats error, and error beats empty. For
        // example, a state with isLoading true and a non-null error shows skeletons, and the empty
        // message appears only when neither flag applies and visible has no items.
        when {
            state.isLoading -> LoadingList()
            state.error != null -> ErrorBlock(state.error, onRetry)
            state.visible.isEmpty() -> EmptyState(state.filter)
            else -> LazyColumn(
                contentPadding = PaddingValues(
                    start = Spacing.s4,
                    end = Spacing.s4,
                    bottom = mainTabContentBottomPadding,
                ),
                verticalArrangement = Arrangement.spacedBy(Spacing.s4),
            ) {
                // key uses the defect id, so item state and animations follow the defect when the
                // list changes. Ids must be unique within visible, because LazyColumn rejects
                // duplicate keys. Each item's click lambda captures its own defect for the
                // fullscreen viewer.
                items(
                    items = state.visible,
                    key = { it.id },
                ) { defect ->
                    DefectCard(
                        defect = defect,
                        onImageClick = { fullscreenDefect = defect },
                    )
                }
            }
        }
    }
}

/**
 * Skeleton that copies the card's shape, border and image ratio so the layout keeps its shape when
 * real cards replace it.
 */
@Composable
private fun LoadingList() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4),
    ) {
        // A plain Column is enough here because only LoadingPlaceholderCount fixed items are drawn
        // and nothing scrolls.
        repeat(LoadingPlaceholderCount) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(Radius.xxl))
                    .background(Palette.surfaceCard)
                    .border(Sizing.borderWidth, Palette.borderSubtle, RoundedCornerShape(Radius.xxl)),
            ) {
                // Stands in for the photo, using the same aspect ratio as DefectImage.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(DefectImageAspect)
                        .shimmerBackground(),
                )
                Column(modifier = Modifier.padding(Spacing.s4)) {
                    // Bars at 50%, 80% and 60% of the width suggest a title line followed by two
                    // shorter text lines.
                    ShimmerBox(modifier = Modifier.fillMaxWidth(0.5f), height = 20.dp)
                    Spacer(Modifier.height(Spacing.s3))
                    ShimmerBox(modifier = Modifier.fillMaxWidth(0.8f))
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(modifier = Modifier.fillMaxWidth(0.6f))
                }
            }
        }
    }
}

/**
 * Centres an alert icon, the error message and a retry button in the remaining space. onRetry is
 * passed to the button unchanged.
 */
@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Lucide.CircleAlert, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text = message, color = Palette.textPrimary, style = AppType.body)
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}

/**
 * Pill-shaped track holding two chips of equal width. Selection is derived by comparing each
 * chip's filter with the current filter, and a tap reports that chip's filter without changing
 * anything locally.
 */
@Composable
private fun FilterSwitcher(
    filter: DefectFilter,
    unfixedCount: Int,
    fixedCount: Int,
    onSelect: (DefectFilter) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
    ) {
        // weight(1f) on both chips splits the track evenly. Red marks the selected unfixed chip
        // and green marks the selected fixed chip.
        FilterChip(
            label = DefectFilter.Unfixed.label,
            count = unfixedCount,
            icon = Lucide.CircleX,
            selected = filter == DefectFilter.Unfixed,
            selectedColor = Palette.error600,
            onClick = { onSelect(DefectFilter.Unfixed) },
            modifier = Modifier.weight(1f),
        )
        FilterChip(
            label = DefectFilter.Fixed.label,
            count = fixedCount,
            icon = Lucide.CircleCheck,
            selected = filter == DefectFilter.Fixed,
            selectedColor = Palette.success600,
            onClick = { onSelect(DefectFilter.Fixed) },
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * One segment of the switcher. Its background and content colours animate whenever selected
 * changes.
 */
@Composable
private fun FilterChip(
    label: String,
    count: Int,
    icon: ImageVector,
    selected: Boolean,
    selectedColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When unselected, the background is transparent so the sunken track shows through. On a
    // selection flip the colour tweens over Motion.fastMs from the previous value to the new one.
    val background by animateColorAsState(
        targetValue = if (selected) selectedColor else Color.Transparent,
        animationSpec = tween(Motion.fastMs),
        label = "defectFilterBackground",
    )
    val content by animateColorAsState(
        targetValue = if (selected) Palette.textOnColor else Palette.textMuted,
        animationSpec = tween(Motion.fastMs),
        label = "defectFilterContent",
    )
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(Sizing.iconSm), tint = content)
        Spacer(Modifier.width(Spacing.s2))
        // weight(1f, fill = false) lets a long label shrink and ellipsize so the count always
        // fits, without stretching a short label to fill the chip.
        Text(label, color = content, style = AppType.button, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f, fill = false))
        Spacer(Modifier.width(Spacing.s2))
        // When selected, the count uses the animated content colour. When unselected, it switches
        // straight to the placeholder colour instead of animating.
        Text(count.toString(), color = if (selected) content else Palette.textPlaceholder, style = AppType.button, maxLines = 1)
    }
}

/**
 * Card layout: the image sits edge to edge at the top, and only the text section below it gets
 * inner padding.
 */
@Composable
private fun DefectCard(defect: Defect, onImageClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.xxl))
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, RoundedCornerShape(Radius.xxl)),
    ) {
        DefectImage(defect, onClick = onImageClick)
        Column(modifier = Modifier.padding(Spacing.s4)) {
            Text(
                text = defect.orderName,
                color = Palette.textStrong,
                style = AppType.h3Mobile,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank work type skips both the chip and the spacer above it, so no empty
            // gap is left.
            defect.workType?.takeIf { it.isNotBlank() }?.let { workType ->
                Spacer(Modifier.height(Spacing.s2))
                WorkTypeChip(workType)
            }

            Spacer(Modifier.height(Spacing.s3))
            PersonRow(icon = Lucide.User, label = "OTK xodimi", name = defect.otkEmployee, nameColor = Palette.textStrong)

            // The fixer row and the divider above it appear only when fixedByEmployee is non-null.
            // The same value also drives the badge over the image.
            defect.fixedByEmployee?.let { fixer ->
                Spacer(Modifier.height(Spacing.s1))
                RowDivider()
                Spacer(Modifier.height(Spacing.s1))
                PersonRow(icon = Lucide.Wrench, label = "To'g'irlagan xodim", name = fixer, nameColor = Palette.success700)
            }

            Spacer(Modifier.height(Spacing.s3))
            DateTimeRow(date = defect.date, time = defect.time)

            // The whole penalty block, including its spacer, is left out when a defect has no
            // penalties.
            if (defect.penalties.isNotEmpty()) {
                Spacer(Modifier.height(Spacing.s3))
                PenaltyBlock(defect.penalties)
            }
        }
    }
}

/**
 * Photo area with a fixed 4:3 ratio. It shows either the loaded image with an expand badge or a
 * centred image icon, plus an optional fixer badge on top.
 */
@Composable
private fun DefectImage(defect: Defect, onClick: () -> Unit) {
    // The click modifier is added only when a URL exists, so the placeholder gives no tap feedback
    // and never opens the viewer.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(DefectImageAspect)
            .background(Palette.surfaceSunken)
            .then(
                if (defect.imageUrl != null) Modifier.clickable(onClick = onClick) else Modifier,
            ),
    ) {
        if (defect.imageUrl != null) {
            AppAsyncImage(
                url = defect.imageUrl,
                contentDescription = "Brak surati — kattalashtirish uchun bosing",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Expand badge in the bottom-end corner, drawn after the image so it sits on top of
            // it.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(ZoomBadgeBackground)
                    .padding(Spacing.s2),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Lucide.Expand, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textOnColor)
            }
        } else {
            Icon(
                Lucide.Image,
                null,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(Sizing.iconXl),
                tint = Palette.textDisabled,
            )
        }
        // Drawn last inside the Box, so the green fixer badge overlays both the photo and the
        // placeholder icon at the top centre.
        defect.fixedByEmployee?.let { name ->
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(Spacing.s3)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(Palette.success600)
                    .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Lucide.CircleCheck, null, modifier = Modifier.size(Sizing.iconXs), tint = Palette.textOnColor)
                Spacer(Modifier.width(Spacing.s1))
                Text(text = name, color = Palette.textOnColor, style = AppType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Muted pill that shows the work type on one line, ellipsized if it is too long.
 */
@Composable
private fun WorkTypeChip(workType: String) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Lucide.Info, null, modifier = Modifier.size(Sizing.iconXs), tint = Palette.textMuted)
        Spacer(Modifier.width(Spacing.s1))
        Text(text = workType, color = Palette.textMuted, style = AppType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * Icon followed by a label over a name. The name takes up to two lines, and the caller chooses its
 * colour: strong for the OTK employee, green for the fixer.
 */
@Composable
private fun PersonRow(icon: ImageVector, label: String, name: String, nameColor: Color) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        Spacer(Modifier.width(Spacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, color = Palette.textMuted, style = AppType.caption)
            Spacer(Modifier.height(Spacing.s1))
            Text(text = name, color = nameColor, style = AppType.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * Calendar and clock icons with date and time strings, which are shown exactly as received with no
 * parsing or formatting.
 */
@Composable
private fun DateTimeRow(date: String, time: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Lucide.Calendar, null, modifier = Modifier.size(Sizing.iconXs), tint = Palette.textMuted)
        Spacer(Modifier.width(Spacing.s2))
        Text(text = date, color = Palette.textMuted, style = AppType.caption)
        Spacer(Modifier.width(Spacing.s3))
        Icon(Lucide.Clock, null, modifier = Modifier.size(Sizing.iconXs), tint = Palette.textMuted)
        Spacer(Modifier.width(Spacing.s2))
        Text(text = time, color = Palette.textMuted, style = AppType.caption)
    }
}

/**
 * Red-tinted box with an accent strip, a penalty header and one row per penalty.
 */
@Composable
private fun PenaltyBlock(penalties: List<DefectPenalty>) {
    // IntrinsicSize.Min gives the Row a height measured from its content. Without it the accent
    // strip's fillMaxHeight would have no bounded height to fill inside the scrolling list.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .clip(RoundedCornerShape(Radius.md))
            .background(Palette.error50)
            .border(Sizing.borderWidth, Palette.error200, RoundedCornerShape(Radius.md)),
    ) {
        Box(
            modifier = Modifier
                .width(PenaltyAccentWidth)
                .fillMaxHeight()
                .background(Palette.error600),
        )
        Column(modifier = Modifier.padding(Spacing.s3)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Lucide.CircleX, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.error600)
                Spacer(Modifier.width(Spacing.s2))
                Text(text = "JARIMA", color = Palette.error700, style = AppType.overline)
            }
            // A spacer comes before every row, including the first, which separates the header
            // from the first penalty.
            penalties.forEach { penalty ->
                Spacer(Modifier.height(Spacing.s2))
                PenaltyRow(penalty)
            }
        }
    }
}

/**
 * One penalty: the formatted amount, then the employee name taking the leftover width, then a kind
 * chip.
 */
@Composable
private fun PenaltyRow(penalty: DefectPenalty) {
    // Only negative amounts get the error colour. For example, -50000 is shown in red, while 0 and
    // 50000 are both shown in green.
    val amountColor = if (penalty.amount < 0) Palette.errorTextOnWhite else Palette.success700
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.sm))
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The output of formatSomDecimal is shown with a currency suffix appended.
        Text(
            text = "${formatSomDecimal(penalty.amount)} so'm",
            color = amountColor,
            style = AppType.bodySmall,
        )
        Spacer(Modifier.width(Spacing.s2))
        // weight(1f) gives the name whatever width the amount and the chip leave. It ellipsizes on
        // one line so the other two never get squeezed.
        Text(
            text = penalty.employeeName,
            modifier = Modifier.weight(1f),
            color = Palette.textMuted,
            style = AppType.caption,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(Spacing.s2))
        PenaltyKindChip(penalty.kind)
    }
}

/**
 * Maps each kind to a background and text colour pair. The when has no else branch, so adding a
 * PenaltyKind means adding a branch here.
 */
@Composable
private fun PenaltyKindChip(kind: PenaltyKind) {
    val (background, content) = when (kind) {
        PenaltyKind.Penalty -> Palette.warning100 to Palette.warning700
        PenaltyKind.Paid -> Palette.success100 to Palette.success700
    }
    Text(
        text = kind.label,
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(background)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        color = content,
        style = AppType.caption,
    )
}

/**
 * Hairline separator as thick as a border, used between the OTK and fixer rows.
 */
@Composable
private fun RowDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(Sizing.borderWidth)
            .background(Palette.borderSubtle),
    )
}

/**
 * Centred icon and message shown when visible has no items and the screen is neither loading nor
 * showing an error.
 */
@Composable
private fun EmptyState(filter: DefectFilter) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Unfixed shows the check icon and every other filter shows the X icon. This is the
        // opposite of the switcher chips, which use the X icon for unfixed.
        val icon = if (filter == DefectFilter.Unfixed) Lucide.CircleCheck else Lucide.CircleX
        Icon(icon, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        // The message text uses the same two-way choice as the icon, so any filter other than
        // Unfixed gets the second message.
        val text = if (filter == DefectFilter.Unfixed) "To'g'irlanmagan brak yo'q" else "To'g'irlangan brak yo'q"
        Text(
            text = text,
            color = Palette.textMuted,
            style = AppType.body,
        )
    }
}
