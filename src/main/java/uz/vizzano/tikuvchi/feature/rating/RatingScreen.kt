/*
 * Shows the day's worker ranking: a header with a date chip, then a loading shimmer, an error with
 * retry, an empty message, or a lazy list. The list starts with a podium for the first three
 * entries and continues with expandable rows for everyone else. Every value comes from
 * RatingUiState, and every action goes out through the callbacks, so the view model owns the date,
 * the expanded row and the profile. The only local state is whether the date picker dialog is
 * open. The podium lays places out through PodiumOrder and styles each one by its place index in
 * PodiumStyles.
 */
package uz.vizzano.tikuvchi.feature.rating

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

import com.composables.icons.lucide.Calendar
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.ChevronUp
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Package
import com.composables.icons.lucide.Trophy
import com.composables.icons.lucide.User
import com.composables.icons.lucide.Wallet

import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.format.formatQuantity
import uz.vizzano.tikuvchi.core.format.formatSom
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.rating.RatingEntry
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Two-digit day and month and a four-digit year, separated by dots, for the date chip in the
 * header.
 */
private val DateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")
/**
 * Number of row placeholders drawn under the podium placeholder while loading.
 */
private const val LoadingRowCount = 4
private val RowAvatarSize = 40.dp
/**
 * A fixed rank column keeps the avatars and names lined up from row to row, whether the rank has
 * one digit or three.
 */
private val RankWidth = 32.dp
/**
 * The placeholder heights only sketch the loaded layout and are not measured from the real podium
 * or rows.
 */
private val PodiumLoadingHeight = 200.dp
private val RowLoadingHeight = 64.dp
/**
 * Width of the medal-coloured ring drawn around each podium avatar.
 */
private val PodiumAvatarBorder = 3.dp

/** Medal colours, kept here rather than in Palette because only the podium uses them. */
private val PodiumGold = Color(0xFFF5C518)
private val PodiumSilver = Color(0xFFA8B0BE)
private val PodiumBronze = Color(0xFFCD7F32)

/** Styles by place: index 0 is the 1st place, which stands tallest. */
private val PodiumStyles = listOf(
    PodiumStyle(accent = PodiumGold, avatarSize = 72.dp, columnHeight = 96.dp),
    PodiumStyle(accent = PodiumSilver, avatarSize = 56.dp, columnHeight = 72.dp),
    PodiumStyle(accent = PodiumBronze, avatarSize = 56.dp, columnHeight = 56.dp),
)

/** Places in screen order: 2nd on the left, 1st in the middle, 3rd on the right. */
private val PodiumOrder = listOf(1, 0, 2)

/**
 * Renders the whole tab from the state it is given. Date picks, retries, row toggles and profile
 * opens are all passed up, and their results come back as a new state.
 */
@Composable
fun RatingScreen(
    state: RatingUiState,
    currentEmployeeId: Int?,
    onDateSelect: (LocalDate) -> Unit,
    onRetry: () -> Unit,
    onToggleExpand: (Int) -> Unit,
    onProfileOpen: (RatingEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held only in remember; a rotation closes an open picker.
    var showDatePicker by remember { mutableStateOf(false) }
    // The dialog is composed only while the flag is set. Confirming clears the flag before
    // forwarding the date, so the dialog closes while the caller starts a reload for the new day.
    if (showDatePicker) {
        RatingDatePicker(
            date = state.date,
            onConfirm = {
                showDatePicker = false
                onDateSelect(it)
            },
            onDismiss = { showDatePicker = false },
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding(),
    ) {
        // The header stays visible in every branch, so the date can be changed during loading,
        // after an error or on an empty day.
        Header(date = state.date, onDateClick = { showDatePicker = true })
        // Loading wins over error, and error over empty, as on the defects tab.
        when {
            // Because loading is checked first, a retry replaces the error block with the shimmer
            // at once, even though the old error is still set.
            state.isLoading -> LoadingList()
            state.error != null -> ErrorBlock(state.error, onRetry)
            state.entries.isEmpty() -> EmptyState()
            else -> {
                // rest is a getter that runs drop on each read, so it is read once here and the
                // same list feeds the count, the keys and the row content.
                val rest = state.rest
                // Built once for this composition and then invoked with the item scope and the
                // index for every visible row.
                val rowContent = RatingItemContent(rest, currentEmployeeId, state, onToggleExpand, onProfileOpen)
                // contentPadding, unlike a padding modifier, lets rows scroll through the padded
                // area while the last row can still scroll fully above the bottom inset.
                LazyColumn(
                    contentPadding = PaddingValues(
                        start = Spacing.s4,
                        end = Spacing.s4,
                        bottom = mainTabContentBottomPadding,
                    ),
                    verticalArrangement = Arrangement.spacedBy(Spacing.s2),
                ) {
                    // A string key cannot clash with the integer employee ids used as row keys.
                    item(key = "podium") {
                        // The podium list comes from take(3), so it may hold fewer than three
                        // entries, and Podium fills the gaps.
                        Podium(state.podium, onProfileOpen)
                    }
                    // employeeId is the key, so it must be unique within the day's list.
                    items(
                        count = rest.size,
                        key = ItemKeyFunction({ it.employeeId }, rest),
                        contentType = ItemContentTypeFunction(NoContentType, rest),
                    ) { index ->
                        rowContent(this, index)
                    }
                }
            }
        }
    }
}

/**
 * The title takes all the spare width through weight, which pushes the date chip to the right
 * edge.
 */
@Composable
private fun Header(date: LocalDate, onDateClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "Reyting",
            color = Palette.textStrong,
            style = AppType.h2Mobile,
            modifier = Modifier.weight(1f),
        )
        // clip comes before clickable so the ripple stays inside the pill shape. padding comes
        // last so the whole padded chip responds to taps.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(Radius.full))
                .background(Palette.surfaceCard)
                .border(Sizing.borderWidth, Palette.borderSubtle, RoundedCornerShape(Radius.full))
                .clickable(onClick = onDateClick)
                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative and has no content description; the date text next to it is
            // what gets read out.
            Icon(Lucide.Calendar, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
            Spacer(Modifier.width(Spacing.s2))
            Text(text = date.format(DateFormatter), color = Palette.textPrimary, style = AppType.button)
        }
    }
}

/**
 * The picker works in UTC midnight millis, so the day is converted through UTC both ways and
 * never shifts with the device's time zone.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RatingDatePicker(
    date: LocalDate,
    onConfirm: (LocalDate) -> Unit,
    onDismiss: () -> Unit,
) {
    // The state is remembered without a key, but the dialog leaves composition whenever it closes,
    // so each opening starts on the currently selected day.
    val pickerState = rememberDatePickerState(
        initialSelectedDateMillis = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
    )
    // Outside taps and back presses use onDismiss, just like the cancel button, so the date stays
    // unchanged.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    // With nothing selected, confirming keeps the current day.
                    val millis = pickerState.selectedDateMillis
                    onConfirm(millis?.let { Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate() } ?: date)
                },
                content = confirmDateButtonLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = cancelDateButtonLabel)
        },
    ) {
        // The picker and the dialog buttons share pickerState, which is how the confirm button
        // reads the selection.
        DatePicker(state = pickerState, title = datePickerTitle)
    }
}

/**
 * Draws at most three columns side by side, aligned to the bottom so the bars of different heights
 * stand on one baseline.
 */
@Composable
private fun Podium(entries: List<RatingEntry>, onProfileOpen: (RatingEntry) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Spacing.s2, bottom = Spacing.s2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.Bottom,
    ) {
        // A day with fewer than three workers leaves the missing places empty.
        PodiumOrder.forEach { place ->
            val entry = entries.getOrNull(place)
            // The empty slot still takes a weight of 1, so the other columns keep their positions.
            // With two entries, silver sits on the left, gold in the middle, and the right slot
            // stays blank.
            if (entry == null) {
                Spacer(Modifier.weight(1f))
            } else {
                // The click lambda is rebuilt only when the callback or the entry changes, so
                // PodiumColumn is not handed a new lambda on every recomposition.
                val openProfile = remember(onProfileOpen, entry) { ProfileOpenAction(onProfileOpen, entry) }
                PodiumColumn(
                    entry = entry,
                    style = PodiumStyles[place],
                    onClick = openProfile,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * One podium place, stacked top to bottom: a ringed avatar, a name, the earnings, and a coloured
 * bar showing the rank.
 */
@Composable
private fun PodiumColumn(
    entry: RatingEntry,
    style: PodiumStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping before clickable keeps the ripple inside the rounded outline of the whole column.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.md))
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The border modifier comes before size and clip in Avatar's chain, so the ring is drawn
        // on the avatar's own circular edge.
        Avatar(
            url = entry.avatarUrl,
            size = style.avatarSize,
            modifier = Modifier.border(PodiumAvatarBorder, style.accent, CircleShape),
        )
        Spacer(Modifier.height(Spacing.s2))
        // Names get two lines here because each column is only a third of the row wide.
        Text(
            text = entry.name.formatPersonName(),
            color = Palette.textStrong,
            style = AppType.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
        )
        Text(
            text = "${formatSom(entry.earned)} so'm",
            color = Palette.success700,
            style = AppType.caption,
            maxLines = 1,
        )
        Spacer(Modifier.height(Spacing.s2))
        // The bar height sets the step for each place: 96 dp for 1st, 72 dp for 2nd and 56 dp for
        // 3rd. Only the top corners are rounded, so the bar sits flat on the baseline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(style.columnHeight)
                .clip(RoundedCornerShape(topStart = Radius.md, topEnd = Radius.md))
                .background(style.accent),
            contentAlignment = Alignment.Center,
        ) {
            // This shows the rank sent with the entry, not the place index, so tied ranks appear
            // as the server gives them.
            Text(text = entry.rank.toString(), color = Palette.textOnColor, style = AppType.h2Mobile)
        }
    }
}

/**
 * Reyting qatori: o'rin, avatar, ism va kunlik daromad. Bosilganda ochilib, miqdor va daromad
 * hamda profil tugmasini ko'rsatadi. Joriy xodimning qatori ajratib ko'rsatiladi.
 */
@Composable
fun RatingRowCard(
    entry: RatingEntry,
    isCurrentUser: Boolean,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    onProfileOpen: () -> Unit,
) {
    // The same shape is used for clip and border, so the outline follows the clipped corners.
    val shape = RoundedCornerShape(Radius.lg)
    // The whole card toggles expansion. The current user's card differs only in its fill and
    // border colours.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isCurrentUser) Palette.primary50 else Palette.surfaceCard)
            .border(Sizing.borderWidth, if (isCurrentUser) Palette.primary300 else Palette.borderSubtle, shape)
            .clickable(onClick = onToggleExpand),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The rank is centred in the fixed RankWidth column, so one-digit and three-digit
            // ranks take the same space.
            Text(
                text = entry.rank.toString(),
                color = Palette.textMuted,
                style = AppType.label,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(RankWidth),
            )
            Avatar(url = entry.avatarUrl, size = RowAvatarSize)
            Spacer(Modifier.width(Spacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = entry.name.formatPersonName(),
                    color = Palette.textStrong,
                    style = AppType.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The extra caption under the name makes the row taller only for the current user.
                if (isCurrentUser) {
                    Text(text = "Siz", color = Palette.primary600, style = AppType.caption)
                }
            }
            Spacer(Modifier.width(Spacing.s2))
            // The earnings are kept to one line, so a long amount squeezes the weighted name
            // column instead of wrapping.
            Text(
                text = "${formatSom(entry.earned)} so'm",
                color = Palette.success700,
                style = AppType.bodySmall,
                maxLines = 1,
            )
            Spacer(Modifier.width(Spacing.s2))
            Icon(
                if (isExpanded) Lucide.ChevronUp else Lucide.ChevronDown,
                null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
        }
        // The expanded part shows only while this row's id matches the expanded id in the state.
        // The profile button consumes its own taps, so pressing it opens the profile without
        // collapsing the card.
        if (isExpanded) {
            Column(
                modifier = Modifier.padding(start = Spacing.s3, end = Spacing.s3, bottom = Spacing.s3),
                verticalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                // The quantity and the earnings go through the shared formatters, so they match
                // how numbers look on the rest of the app.
                StatRow(icon = Lucide.Package, label = "Bajarilgan ish", value = "${formatQuantity(entry.quantity)} dona")
                StatRow(icon = Lucide.Wallet, label = "Ishlab topilgan", value = "${formatSom(entry.earned)} so'm")
                SecondaryButton(text = "Profilni ko'rish", onClick = onProfileOpen, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * A label and value line on a sunken strip. The label takes the spare width, which pushes the
 * value to the right edge.
 */
@Composable
private fun StatRow(icon: ImageVector, label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Radius.sm))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        Spacer(Modifier.width(Spacing.s2))
        Text(text = label, color = Palette.textMuted, style = AppType.caption, modifier = Modifier.weight(1f))
        Text(text = value, color = Palette.textStrong, style = AppType.bodySmall)
    }
}

/** Round avatar; without a URL a generic user icon is shown on the sunken background. */
@Composable
private fun Avatar(url: String?, size: Dp, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so anything it adds, such as the podium ring, applies to
    // the full avatar size before clipping.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(Palette.surfaceSunken),
        contentAlignment = Alignment.Center,
    ) {
        // Only a null URL falls back to the icon; any other string goes to the image loader.
        if (url != null) {
            AppAsyncImage(
                url = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(Lucide.User, null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
        }
    }
}

/**
 * This is not a lazy list, because a fixed five placeholders always fit. It uses the same side
 * padding and spacing as the loaded list, so the layout does not jump when the data arrives.
 */
@Composable
private fun LoadingList() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s4),
        verticalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        ShimmerBox(modifier = Modifier.fillMaxWidth(), height = PodiumLoadingHeight, cornerRadius = Radius.lg)
        repeat(LoadingRowCount) {
            ShimmerBox(modifier = Modifier.fillMaxWidth(), height = RowLoadingHeight, cornerRadius = Radius.lg)
        }
    }
}

/**
 * The message is shown as given. Retry calls onRetry, which starts a reload and switches the
 * screen back to loading.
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
        // Uses the same icon size and muted tint as the empty state, so both full-screen messages
        // look alike.
        Icon(Lucide.CircleAlert, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text = message, color = Palette.textPrimary, style = AppType.body)
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}

/**
 * Shown only when loading succeeded with no entries; a failed load shows the error block instead.
 */
@Composable
private fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Lucide.Trophy, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text = "Bu kunda ish yozilmagan", color = Palette.textMuted, style = AppType.body)
    }
}
