/*
 * Draws one ProfileSection as a full page for the selected month, from the same ProfileUiState the
 * profile tab uses. A top bar with a back arrow and the month label sits above an optional
 * two-option switch, for History and Work only. Below it is either ActivitySection, for Activity,
 * or a LazyColumn filled by one LazyListScope builder per section. Each builder adds a keyed empty
 * card from ProfileSectionEmptyItems when its list is empty, then one card per record. Work
 * records are grouped into expandable cards whose open key comes from state.expandedWorkGroup and
 * changes only through onToggleWorkGroup.
 */
package uz.vizzano.tikuvchi.feature.profile

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.ChevronUp
import com.composables.icons.lucide.Lucide

import uz.vizzano.tikuvchi.core.format.formatSom
import uz.vizzano.tikuvchi.core.ui.components.AppCard
import uz.vizzano.tikuvchi.domain.profile.Profile
import uz.vizzano.tikuvchi.domain.profile.WorkRecord
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * A short alias, so the builders below can write Empty.advances and so on.
 */
private typealias Empty = ProfileSectionEmptyItems

/**
 * Bitta bo'lim sahifasi, tanlangan oy uchun. Tarix va ishlar o'z almashtirgichiga ega; faollik
 * [ActivitySection]ga beriladi.
 */
@Composable
fun ProfileSectionScreen(
    section: ProfileSection,
    state: ProfileUiState,
    onClose: () -> Unit,
    onHistoryTab: (HistoryTab) -> Unit,
    onWorkGrouping: (WorkGrouping) -> Unit,
    onToggleWorkGroup: (String) -> Unit,
    onOpenWeight: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding(),
    ) {
        // The subtitle reuses monthLabel, so the page names the same month as the tab's picker.
        SectionTopBar(title = section.label, subtitle = monthLabel(state.month), onBack = onClose)
        // Only History and Work have a switch; the selected option is read from state and changes
        // go to the matching callback.
        when (section) {
            ProfileSection.History -> SegmentSwitch(HistoryTab.entries, state.historyTab, { it.label }, onHistoryTab)
            ProfileSection.Work -> SegmentSwitch(WorkGrouping.entries, state.workGrouping, { it.label }, onWorkGrouping)
            else -> Unit
        }
        // Read into a local, so the null check and the builders below all use one read.
        val profile = state.profile
        // Activity is checked before the profile, so its page shows even when no profile is
        // loaded. For other sections with a null profile, nothing is drawn below the switch.
        if (section == ProfileSection.Activity) {
            ActivitySection(
                summary = state.activity,
                weight = state.weight,
                isLoading = state.activityLoading,
                error = state.activityError,
                onWeightClick = onOpenWeight,
            )
        } else if (profile != null) {
            LazyColumn(
                contentPadding = PaddingValues(
                    start = Spacing.s5,
                    end = Spacing.s5,
                    top = Spacing.s2,
                    bottom = mainTabContentBottomPadding,
                ),
                verticalArrangement = Arrangement.spacedBy(Spacing.s3),
            ) {
                // Activity is listed so the when names every entry, though that branch is never
                // reached here.
                when (section) {
                    // Any tab other than Salary shows group changes.
                    ProfileSection.History ->
                        if (state.historyTab == HistoryTab.Salary) salaryItems(profile) else groupItems(profile)
                    ProfileSection.Advances -> advanceItems(profile)
                    ProfileSection.Work -> workItems(profile, state.workGrouping, state.expandedWorkGroup, onToggleWorkGroup)
                    ProfileSection.Attendance -> attendanceItems(profile)
                    ProfileSection.Activity -> Unit
                }
            }
        }
    }
}

/** Bo'sh bo'lim kartasi. */
@Composable
fun EmptySectionCard(text: String) {
    // fillMaxWidth on the text lets TextAlign.Center center it across the whole card.
    AppCard(padding = Spacing.s5) {
        Text(
            text = text,
            style = AppType.body,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// --- Bo'limlar ro'yxati ----------------------------------------------------

private fun LazyListScope.salaryItems(profile: Profile) {
    // The "empty" key is added only when the list is empty, so it never sits beside record rows.
    // The items call after it then adds nothing.
    if (profile.salaryChanges.isEmpty()) item(key = "empty", content = Empty.salaryHistory)
    // detail is null when there is no earlier amount, and RecordRow then leaves that line out.
    items(profile.salaryChanges) { change ->
        RecordRow(
            title = "Yangi oylik",
            detail = change.oldAmount?.let { "Avval: ${formatSom(it)} so'm" },
            date = change.date,
            trailing = "${formatSom(change.newAmount)} so'm",
        )
    }
}

/**
 * The new group is the title and the old one, if any, the detail line.
 */
private fun LazyListScope.groupItems(profile: Profile) {
    if (profile.groupChanges.isEmpty()) item(key = "empty", content = Empty.groupHistory)
    items(profile.groupChanges) { change ->
        RecordRow(
            title = change.newGroup,
            detail = change.oldGroup?.let { "Avval: $it" },
            date = change.date,
        )
    }
}

/**
 * The advance's comment becomes the detail line; a null comment drops that line.
 */
private fun LazyListScope.advanceItems(profile: Profile) {
    if (profile.advances.isEmpty()) item(key = "empty", content = Empty.advances)
    items(profile.advances) { advance ->
        RecordRow(
            title = "Avans",
            detail = advance.comment,
            date = advance.date,
            trailing = "${formatSom(advance.amount)} so'm",
        )
    }
}

/**
 * Example: checkIn "08:00" and checkOut null gives "Keldi 08:00 · Ketdi —".
 */
private fun LazyListScope.attendanceItems(profile: Profile) {
    if (profile.attendance.isEmpty()) item(key = "empty", content = Empty.attendance)
    items(profile.attendance) { day ->
        RecordRow(
            title = "Keldi ${day.checkIn ?: "—"} · Ketdi ${day.checkOut ?: "—"}",
            detail = null,
            date = day.date,
        )
    }
}

/**
 * Ishlar model yoki kun bo'yicha guruhlanadi; groups keep the order the records came in. The
 * group's key (model name or date) is what [onToggle] opens.
 */
private fun LazyListScope.workItems(
    profile: Profile,
    grouping: WorkGrouping,
    expanded: String?,
    onToggle: (String) -> Unit,
) {
    // The group loop below still runs, but an empty list makes no groups, so only this card shows.
    if (profile.works.isEmpty()) {
        // Each grouping has its own empty value, though both read the same.
        item(
            key = "empty",
            content = if (grouping == WorkGrouping.Model) Empty.workByModel else Empty.workByDay,
        )
    }
    // groupBy keeps keys in order of first appearance and records in their original order.
    // Example: [A day1, B day1, A day2] by model gives A with the first and third records, then B.
    val groups = when (grouping) {
        WorkGrouping.Model -> profile.works.groupBy { it.model }
        WorkGrouping.Day -> profile.works.groupBy { it.date }
    }
    // groupBy keys are unique, so "group:" keys never repeat, and the prefix keeps them apart from
    // "empty". expanded == key means at most one group is open at a time.
    groups.forEach { (key, records) ->
        item(key = "group:$key") {
            WorkGroupCard(
                title = if (grouping == WorkGrouping.Day) toDisplayDate(key) else key,
                records = records,
                grouping = grouping,
                expanded = expanded == key,
                onToggle = { onToggle(key) },
            )
        }
    }
}

// --- Qatorlar ----------------------------------------------------------------

@Composable
private fun RecordRow(title: String, detail: String?, date: String, trailing: String? = null) {
    // The date line always goes through toDisplayDate; the detail and trailing parts are optional.
    AppCard(padding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = AppType.label, color = Palette.textStrong)
                detail?.let { Text(it, style = AppType.bodySmall, color = Palette.textPrimary) }
                Text(toDisplayDate(date), style = AppType.caption, color = Palette.textMuted)
            }
            // The spacer is added only with a trailing value, so rows without an amount have no
            // gap at the end.
            trailing?.let {
                Spacer(Modifier.width(Spacing.s2))
                Text(it, style = AppType.numeric, color = Palette.textStrong)
            }
        }
    }
}

/**
 * The header shows the group's totals; when expanded, one line per record follows. Example:
 * quantities 10 and 5 show "15 dona".
 */
@Composable
private fun WorkGroupCard(
    title: String,
    records: List<WorkRecord>,
    grouping: WorkGrouping,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    AppCard(padding = Spacing.s4) {
        // Only the header row toggles; the record lines shown below it are not clickable.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(title, style = AppType.label, color = Palette.textStrong)
                Text("${records.sumOf { it.quantity }} dona", style = AppType.caption, color = Palette.textMuted)
            }
            // The amount total uses the success colour, unlike the neutral amounts in RecordRow.
            Text("${formatSom(records.sumOf { it.amount })} so'm", style = AppType.numeric, color = Palette.success700)
            Spacer(Modifier.width(Spacing.s2))
            Icon(
                imageVector = if (expanded) Lucide.ChevronUp else Lucide.ChevronDown,
                contentDescription = if (expanded) "Yopish" else "Ochish",
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
        }
        // Each record gets an s3 spacer above it, which also separates the first record from the
        // header.
        if (expanded) {
            records.forEach { record ->
                Spacer(Modifier.height(Spacing.s3))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(record.operation, style = AppType.bodySmall, color = Palette.textPrimary)
                        // The row names what the group header does not: the day under a model,
                        // the model under a day.
                        Text(
                            if (grouping == WorkGrouping.Model) toDisplayDate(record.date) else record.model,
                            style = AppType.caption,
                            color = Palette.textMuted,
                        )
                    }
                    Text(
                        "${record.quantity} dona · ${formatSom(record.amount)} so'm",
                        style = AppType.caption,
                        color = Palette.textPrimary,
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionTopBar(title: String, subtitle: String, onBack: () -> Unit) {
    // The back button and the title column are spaced s2 apart.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Touch-target sized and clipped before clickable, so the back ripple is round.
        Box(
            modifier = Modifier
                .size(Sizing.controlMdTouch)
                .clip(CircleShape)
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                modifier = Modifier.size(Sizing.iconLg),
                tint = Palette.textPrimary,
            )
        }
        Column {
            Text(text = title, color = Palette.textStrong, style = AppType.h3Mobile)
            Text(text = subtitle, color = Palette.textMuted, style = AppType.caption)
        }
    }
}

/** Ikki holatli almashtirgich (tarix tablari, ish guruhlash). */
@Composable
private fun <T> SegmentSwitch(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    // The outer padding places the track, the clip and background draw it, and the inner s1
    // padding leaves a rim around the selected pill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s5, vertical = Spacing.s2)
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
    ) {
        // Options are compared with ==, and each takes an equal share of the width through
        // weight(1f), whatever their count.
        options.forEach { option ->
            val isSelected = option == selected
            // Clipped before background and clickable, so the pill and its ripple are rounded. The
            // vertical padding comes after clickable, so the whole pill is tappable.
            Text(
                text = label(option),
                style = AppType.button,
                color = if (isSelected) Palette.textOnColor else Palette.textMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (isSelected) Palette.primary600 else Color.Transparent)
                    .clickable { onSelect(option) }
                    .padding(vertical = Spacing.s2),
            )
        }
    }
}
