/*
 * Draws the profile tab from one ProfileUiState and sends every user action back through
 * callbacks. The only state held here is whether the overflow menu is open. When state.openSection
 * is set, the whole tab is handed to ProfileSectionScreen. Otherwise a fixed top bar sits above a
 * lazy list with the header, the month picker and one row per ProfileSection, or a spinner or
 * error block in place of the rows. Each row's trailing text comes from sectionSummary, and
 * monthLabel also supplies the subtitle on the section page.
 */
package uz.vizzano.tikuvchi.feature.profile

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import java.time.YearMonth

import com.composables.icons.lucide.ChevronLeft
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.EllipsisVertical
import com.composables.icons.lucide.FileText
import com.composables.icons.lucide.LogOut
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User

import uz.vizzano.tikuvchi.core.format.formatSom
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.AppCard
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.domain.profile.Profile
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * The avatar box is clipped to a circle of this size, and the photo is cropped to fill it.
 */
private val AvatarSize = 88.dp
/**
 * The popup is anchored to the top end of the Box around the menu button and shifted by these
 * offsets: down by 48dp, and left by 8dp because X is negative.
 */
private val MenuOffsetY = 48.dp
private val MenuOffsetX = (-8).dp
/**
 * Lower bound only; IntrinsicSize.Max in ProfileMenu can make the menu wider than this.
 */
private val MenuMinWidth = 200.dp

/**
 * Indexed by monthValue - 1, so the list must hold exactly twelve names in January-to-December
 * order; for example, January 2025 gives index 0 and "Yanvar 2025".
 */
private val MonthNames = listOf(
    "Yanvar", "Fevral", "Mart", "Aprel", "May", "Iyun",
    "Iyul", "Avgust", "Sentabr", "Oktabr", "Noyabr", "Dekabr",
)

/** "May 2026" ko'rinishidagi oy nomi. */
internal fun monthLabel(month: YearMonth): String = "${MonthNames[month.monthValue - 1]} ${month.year}"

/**
 * Profil tabi: sarlavha (avatar, ism, lavozim), oy tanlash va bo'limlar ro'yxati. An open section
 * takes the whole tab.
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState,
    onMonthSelected: (YearMonth) -> Unit,
    onOpenSection: (ProfileSection) -> Unit,
    onCloseSection: () -> Unit,
    onHistoryTab: (HistoryTab) -> Unit,
    onWorkGrouping: (WorkGrouping) -> Unit,
    onToggleWorkGroup: (String) -> Unit,
    onOpenWeight: () -> Unit,
    onLogout: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenViewer: (Int) -> Unit,
    onAddPhoto: () -> Unit,
    onEditPhotos: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read into a local once, so the null check below and the value passed on are the same read.
    val section = state.openSection
    if (section != null) {
        ProfileSectionScreen(
            section = section,
            state = state,
            onClose = onCloseSection,
            onHistoryTab = onHistoryTab,
            onWorkGrouping = onWorkGrouping,
            onToggleWorkGroup = onToggleWorkGroup,
            onOpenWeight = onOpenWeight,
            modifier = modifier,
        )
        // Nothing of the tab is composed while a section is open; the section page gets the
        // caller's modifier instead.
        return
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        // Kept outside the LazyColumn, so the title and menu button stay put while the list
        // scrolls.
        ProfileTopBar(onOpenTerms = onOpenTerms, onLogout = onLogout)
        // Rows are spaced s3 apart, and the bottom padding comes from the main feature's shared
        // value, so the last row can scroll clear of it.
        LazyColumn(
            contentPadding = PaddingValues(
                start = Spacing.s5,
                end = Spacing.s5,
                bottom = mainTabContentBottomPadding,
            ),
            verticalArrangement = Arrangement.spacedBy(Spacing.s3),
        ) {
            // The header and month picker appear only once a profile is loaded. While it is null,
            // the month cannot be changed, and only the loading or error item shows.
            state.profile?.let { profile ->
                item(key = "header") {
                    // Example: with photos [A, B] and B primary, indexOfFirst gives 1. If no photo
                    // is primary it gives -1, which is coerced to 0 so the viewer opens on the
                    // first photo.
                    ProfileHeader(
                        profile = profile,
                        // The avatar opens the viewer on the primary photo; with no photo at all
                        // it picks one instead.
                        onAvatarClick = {
                            val photos = state.viewerPhotos
                            if (photos.isEmpty()) onAddPhoto()
                            else onOpenViewer(photos.indexOfFirst { it.isPrimary }.coerceAtLeast(0))
                        },
                        onEditPhotos = onEditPhotos,
                    )
                }
                // Fixed keys let the header and picker keep their item identity while the items
                // below them change.
                item(key = "month") { MonthPicker(month = state.month, onSelect = onMonthSelected) }
            }
            // Order matters: a month being loaded hides the rows of the month before, and an
            // error shows only after the load ended.
            when {
                // Checked before error, so a spinner is shown even if an error from an earlier
                // load is still set.
                state.isLoading -> item(key = "loading") {
                    Box(Modifier.fillMaxWidth().padding(Spacing.s8), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(Sizing.iconLg),
                            color = Palette.primary600,
                            strokeWidth = 2.dp,
                        )
                    }
                }

                // The error replaces the section rows; any header already loaded stays above it,
                // and retry goes to onRetry. With no load, no error and no profile, nothing is
                // added here.
                state.error != null -> item(key = "error") { ErrorBlock(state.error, onRetry) }

                else -> state.profile?.let { profile ->
                    items(ProfileSection.entries, key = { it.name }) { entry ->
                        SectionRow(
                            section = entry,
                            summary = sectionSummary(entry, profile, state),
                            onClick = { onOpenSection(entry) },
                        )
                    }
                }
            }
        }
    }
}

/** The short value shown on a section's row, for the selected month. */
private fun sectionSummary(section: ProfileSection, profile: Profile, state: ProfileUiState): String = when (section) {
    // Salary and group changes are counted together; for example, 2 salary and 1 group change give
    // "3 ta o'zgarish".
    ProfileSection.History -> "${profile.salaryChanges.size + profile.groupChanges.size} ta o'zgarish"
    // Sums every advance amount in the month; an empty list sums to 0 and shows "0 so'm" after
    // formatSom.
    ProfileSection.Advances -> "${formatSom(profile.advances.sumOf { it.amount })} so'm"
    // Same sum as advances, but over the month's work records.
    ProfileSection.Work -> "${formatSom(profile.works.sumOf { it.amount })} so'm"
    // Counts attendance records, each one counted as a day.
    ProfileSection.Attendance -> "${profile.attendance.size} kun"
    // Today's steps come from the phone's sensor; without one the month's total is shown.
    ProfileSection.Activity -> state.todaySteps?.let { "Bugun ${it.groupedSteps()} qadam" }
        ?: "${(state.activity?.steps ?: 0).groupedSteps()} qadam"
}

/**
 * Title on the left, with the overflow button and its popup menu on the right.
 */
@Composable
private fun ProfileTopBar(onOpenTerms: () -> Unit, onLogout: () -> Unit) {
    // Held with remember here, not in ProfileUiState, so the menu's open flag never reaches the
    // caller.
    var showMenu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.s5, end = Spacing.s3, top = Spacing.s3, bottom = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes all free width and pushes the menu button to the end of the row.
        Text(
            text = "Profil",
            style = AppType.h2Mobile,
            color = Palette.textStrong,
            modifier = Modifier.weight(1f),
        )
        // This Box is the Popup's parent, so TopEnd alignment and the offsets are measured from
        // the button's area.
        Box {
            // Sized to the touch target and clipped before clickable, so the ripple is round.
            Box(
                modifier = Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(CircleShape)
                    .clickable { showMenu = true },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.EllipsisVertical,
                    contentDescription = "Menyu",
                    tint = Palette.textStrong,
                    modifier = Modifier.size(Sizing.iconMd),
                )
            }
            // Each menu action closes the menu first and then calls the outer callback, so the
            // popup is gone before logout or navigation happens.
            if (showMenu) {
                ProfileMenu(
                    onDismiss = { showMenu = false },
                    onOpenTerms = {
                        showMenu = false
                        onOpenTerms()
                    },
                    onLogout = {
                        showMenu = false
                        onLogout()
                    },
                )
            }
        }
    }
}

/**
 * "⋮" menyu: foydalanish shartlari va hisobdan chiqish.
 */
@Composable
private fun ProfileMenu(onDismiss: () -> Unit, onOpenTerms: () -> Unit, onLogout: () -> Unit) {
    // IntOffset takes pixels, so the dp offsets are converted with the current density.
    val density = LocalDensity.current
    // focusable = true lets the popup take focus, so an outside tap or back press calls
    // onDismissRequest and that clears showMenu.
    Popup(
        alignment = Alignment.TopEnd,
        offset = IntOffset(
            x = with(density) { MenuOffsetX.roundToPx() },
            y = with(density) { MenuOffsetY.roundToPx() },
        ),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        // IntrinsicSize.Max makes the column as wide as its widest item, so every fillMaxWidth row
        // gets that width. Clipping comes before the background, and the border uses the same
        // shape, so the corners match.
        Column(
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .widthIn(min = MenuMinWidth)
                .clip(RoundedCornerShape(Radius.lg))
                .background(Palette.surfaceCard)
                .border(BorderStroke(Sizing.borderWidth, Palette.borderDefault), RoundedCornerShape(Radius.lg))
                .padding(vertical = Spacing.s2),
        ) {
            // Items are drawn top-down in this order.
            MenuItem(text = "Foydalanish shartlari", icon = Lucide.FileText, tint = Palette.textStrong, onClick = onOpenTerms)
            // Logout uses the error colour for both its icon and its text.
            MenuItem(text = "Hisobdan chiqish", icon = Lucide.LogOut, tint = Palette.error600, onClick = onLogout)
        }
    }
}

/**
 * The whole row is the tap target, and one tint colours both the icon and the label.
 */
@Composable
private fun MenuItem(text: String, icon: ImageVector, tint: Color, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The icon has no content description because the text beside it already names the action.
        Icon(imageVector = icon, contentDescription = null, tint = tint, modifier = Modifier.size(Sizing.iconMd))
        Text(text = text, style = AppType.body, color = tint)
    }
}

/**
 * Centered column with the avatar, the name, an optional position line and the edit button.
 */
@Composable
private fun ProfileHeader(profile: Profile, onAvatarClick: () -> Unit, onEditPhotos: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = Spacing.s2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clipped before background and clickable, so both the grey fill and the ripple stay
        // inside the circle.
        Box(
            modifier = Modifier
                .size(AvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken)
                .clickable(onClick = onAvatarClick),
            contentAlignment = Alignment.Center,
        ) {
            // The icon sits under the image, so it shows until the photo loads or when there is none.
            Icon(Lucide.User, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
            // With a null URL only the placeholder icon is drawn.
            if (profile.avatarUrl != null) {
                AppAsyncImage(
                    url = profile.avatarUrl,
                    contentDescription = "Profil rasmi",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        Spacer(Modifier.height(Spacing.s3))
        Text(
            text = profile.name,
            style = AppType.h3Mobile,
            color = Palette.textStrong,
            textAlign = TextAlign.Center,
        )
        // Position and department share one line; either may be missing.
        listOfNotNull(profile.position, profile.department).takeIf { it.isNotEmpty() }?.let {
            // The spacer sits inside the let, so no gap is left when both parts are missing.
            // Example: position "Tikuvchi" and no department shows just "Tikuvchi".
            Spacer(Modifier.height(Spacing.s1))
            Text(
                text = it.joinToString(" · "),
                style = AppType.bodySmall,
                color = Palette.textMuted,
                textAlign = TextAlign.Center,
            )
        }
        Spacer(Modifier.height(Spacing.s3))
        // Opens photo editing through onEditPhotos, whichever photos exist.
        SecondaryButton(text = "Tahrirlash", onClick = onEditPhotos)
    }
}

/**
 * Oy tanlash: oldingi va keyingi oy. Months after the current one hold no records, so the next
 * arrow stops at the current month.
 */
@Composable
private fun MonthPicker(month: YearMonth, onSelect: (YearMonth) -> Unit) {
    // Compared against the system clock on each recomposition. Once month equals the current
    // month, the next arrow turns off; the previous arrow has no lower bound.
    val canGoNext = month < YearMonth.now()
    AppCard(padding = Spacing.s2) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // minusMonths rolls over the year, so January 2026 goes to December 2025.
            MonthArrow(Lucide.ChevronLeft, "Oldingi oy", enabled = true) { onSelect(month.minusMonths(1)) }
            // weight(1f) keeps the label centered between the two fixed-size arrows.
            Text(
                text = monthLabel(month),
                style = AppType.label,
                color = Palette.textStrong,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
            // plusMonths rolls over the same way, from December to January of the next year.
            MonthArrow(Lucide.ChevronRight, "Keyingi oy", enabled = canGoNext) { onSelect(month.plusMonths(1)) }
        }
    }
}

/**
 * A disabled arrow is not just greyed out; it has no clickable at all, so it gives neither a
 * ripple nor a callback.
 */
@Composable
private fun MonthArrow(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    // clickable is chained through then only when enabled; otherwise an empty Modifier is added.
    Box(
        modifier = Modifier
            .size(Sizing.controlMdTouch)
            .clip(CircleShape)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            modifier = Modifier.size(Sizing.iconMd),
            tint = if (enabled) Palette.textPrimary else Palette.textDisabled,
        )
    }
}

/**
 * Icon, label, summary and chevron in one row; the label's weight pushes the summary and chevron
 * to the end.
 */
@Composable
private fun SectionRow(section: ProfileSection, summary: String, onClick: () -> Unit) {
    AppCard(modifier = Modifier.clickable(onClick = onClick), padding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(section.icon, null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.primary600)
            Spacer(Modifier.width(Spacing.s3))
            Text(section.label, style = AppType.label, color = Palette.textStrong, modifier = Modifier.weight(1f))
            // The summary is the text built by sectionSummary for this section.
            Text(summary, style = AppType.caption, color = Palette.textMuted)
            Spacer(Modifier.width(Spacing.s2))
            Icon(Lucide.ChevronRight, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        }
    }
}

/**
 * Shows the message as given, with a retry button that calls onRetry.
 */
@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // The spacing is centered vertically, though the column only fills width, so its height
    // follows its content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s4, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Lucide.CircleAlert, null, modifier = Modifier.size(Sizing.iconXl), tint = Palette.textMuted)
        Text(text = message, color = Palette.textPrimary, style = AppType.body, textAlign = TextAlign.Center)
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}
