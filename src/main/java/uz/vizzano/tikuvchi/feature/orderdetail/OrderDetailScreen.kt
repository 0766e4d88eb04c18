/*
 * Renders the order detail page as one LazyColumn driven by OrderDetailUiState, and sends every
 * user action back through OrderDetailCallbacks. The list builder decides in a fixed order:
 * skeletons while nothing has loaded yet, then the header card once detail exists, then either the
 * error block or the selected tab's content, returning early at each stop. The Today tab shows an
 * add-work card and today's work items. The History tab shows day headers, and a day's entries
 * follow its header only when its date is in state.expandedDates. The private composables below
 * only draw the values passed in and hold no remembered state.
 */
package uz.vizzano.tikuvchi.feature.orderdetail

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
import androidx.compose.foundation.layout.imePadding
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.ChevronDown
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Package
import com.composables.icons.lucide.Pencil
import uz.vizzano.tikuvchi.core.format.formatQuantity
import uz.vizzano.tikuvchi.core.format.formatSom
import uz.vizzano.tikuvchi.core.format.formatSomDecimal
import uz.vizzano.tikuvchi.core.ui.components.AppCard
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.domain.work.HistoryDay
import uz.vizzano.tikuvchi.domain.work.HistoryEntry
import uz.vizzano.tikuvchi.domain.work.OrderDetail
import uz.vizzano.tikuvchi.domain.work.OrderStatus
import uz.vizzano.tikuvchi.domain.work.WorkItem
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/** Status chip colours, the same as on the Home order cards. */
private val StatusTailoringBg = Color(0xFF2F80ED)
private val StatusPendingBg = Color(0xFFE8590C)

/**
 * Buyurtma sahifasi: sarlavha kartasi, "Bugun" va "Tarix" tablari. Birinchi yuklanishda
 * skeletlar, xatolikda qayta urinish tugmasi ko'rsatiladi.
 */
@Composable
fun OrderDetailScreen(state: OrderDetailUiState, callbacks: OrderDetailCallbacks) {
    val detail = state.detail
    // Skeletons only stand in for data never loaded. A reload over loaded data keeps it on screen.
    val skeleton = state.isLoading && detail == null
    // Every item gets a key so Compose keeps item state and scroll position tied to the data.
    // LazyColumn throws if two items share a key, so the ID- and date-based keys below must be
    // unique within the list.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding()
            .imePadding(),
        contentPadding = PaddingValues(
            start = Spacing.s4,
            top = Spacing.s2,
            end = Spacing.s4,
            bottom = Spacing.s16,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The title row is emitted before any early return, so the back button stays on screen
        // while loading, on error and with no data.
        item(key = "title") {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(Sizing.controlMdTouch)
                        .clip(RoundedCornerShape(Radius.full))
                        .clickable(onClick = callbacks.onBack),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Lucide.ArrowLeft, "Orqaga", Modifier.size(Sizing.iconLg), tint = Palette.textStrong)
                }
                Spacer(Modifier.width(Spacing.s2))
                Column(modifier = Modifier.weight(1f)) {
                    // The skeleton replaces the caption and the ID together, so the two text lines
                    // never show placeholder text.
                    if (skeleton) {
                        titleSkeleton()
                    } else {
                        // The order's name is in the header card below, so the title shows its ID.
                        Text(text = "Buyurtma", style = AppType.bodySmall, color = Palette.textMuted)
                        // Without skeleton and without detail, isLoading is false, so only the
                        // "Buyurtma" caption shows and no ID line follows.
                        detail?.let {
                            Text(text = "#${it.orderId}", style = AppType.h2Mobile, color = Palette.textStrong)
                        }
                    }
                }
            }
        }

        // return@LazyColumn ends only the item-building lambda. The items already added (title,
        // skeleton card, loading item) stay in the list.
        if (skeleton) {
            item(key = "header-skeleton") { AppCard(padding = Spacing.s4, content = headerCardSkeleton) }
            item(key = "loading", content = loadingItem)
            return@LazyColumn
        }
        // With no detail only the error can be shown; with one, the error replaces the tab content.
        if (detail != null) {
            // The header receives the selected tab and onTabSelect because the Today/History
            // switch is drawn inside the header card.
            item(key = "header") { HeaderCard(detail, state.selectedTab, callbacks.onTabSelect) }
        }
        // Tab content is never shown next to an error, even when detail and todayItems are already
        // loaded. The tab content comes back only once state.error is null.
        if (state.error != null) {
            item(key = "error") { ErrorBlock(message = state.error, onRetry = callbacks.onRetry) }
            return@LazyColumn
        }
        // Reached only with no skeleton, no error and no detail, in which case the list holds just
        // the title row.
        if (detail == null) return@LazyColumn

        // This when on DetailTab has no else branch, so the code does not compile until any new
        // tab value gets its own branch here.
        when (state.selectedTab) {
            DetailTab.Today -> {
                // The add-work card always sits first in the Today tab, above the list. It gets
                // the form state, the categories and the items of the chosen category, so picking
                // a category narrows the item choice.
                item(key = "add-work") {
                    AppCard(padding = Spacing.s4) {
                        AddWorkCard(
                            form = state.addForm,
                            categories = state.categories,
                            itemsInCategory = state.itemsInSelectedCategory,
                            onToggle = callbacks.onToggleAddForm,
                            onCategorySelect = callbacks.onCategorySelect,
                            onItemSelect = callbacks.onItemSelect,
                            onQuantityChange = callbacks.onFormQuantityChange,
                            onSubmit = callbacks.onFormSubmit,
                        )
                    }
                }
                // The trailing count is the list size, for example three today items show "3 ta".
                item(key = "today-header") { SectionHeader("Bugungi ishlar", "${state.todayItems.size} ta") }
                if (state.todayItems.isEmpty()) {
                    item(key = "today-empty", content = noWorkTodayItem)
                } else {
                    // Each card is keyed by tarificationId, so two items with the same
                    // tarificationId would throw. The shared contentType lets the list reuse
                    // compositions between these cards as they scroll.
                    items(
                        state.todayItems,
                        key = { "today-${it.tarificationId}" },
                        contentType = TodaySectionContentType,
                    ) { item ->
                        TodayItemCard(item = item, onEdit = TodaySectionAddClick(callbacks, item))
                    }
                }
            }
            DetailTab.History -> {
                item(key = "history-header") {
                    // The total comes from detail.historyTotalEarned, not from adding up the days
                    // shown below.
                    SectionHeader("Ish tarixi", "${formatSom(detail.historyTotalEarned)} so'm")
                }
                val days = detail.historyDays
                // With no days, only the empty-state item is added. The forEach below then adds
                // nothing.
                if (days.isEmpty()) {
                    item(key = "history-empty", content = noWorkForOrderItem)
                }
                // Each day adds its header item and, when expanded, one item per entry right after
                // it. Entries therefore live in the same flat list, not in a nested one.
                days.forEach { day ->
                    val expanded = day.date in state.expandedDates
                    // The key is built from the date string, so two days with the same date would
                    // collide.
                    item(key = "day-${day.date}") {
                        // Only the date goes back to the caller. The expanded set lives in
                        // state.expandedDates, so this composable keeps no expansion state of its
                        // own.
                        DayHeader(day = day, expanded = expanded, onClick = { callbacks.onToggleDate(day.date) })
                    }
                    if (expanded) {
                        // Entry keys use the log id and must stay unique across all expanded days,
                        // not just within one day.
                        items(day.entries, key = { "log-${it.log.id}" }) { entry ->
                            HistoryEntryRow(
                                entry = entry,
                                onEdit = { callbacks.onEditLog(entry.item, entry.log.id, entry.log.quantity) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Buyurtma kartasi: nomi, modeli, soni, holati, bugungi daromad va tablar. */
@Composable
private fun HeaderCard(detail: OrderDetail, selectedTab: DetailTab, onTabSelect: (DetailTab) -> Unit) {
    // The card stacks three parts: icon with name and model, today's earnings with the status
    // chip, and the tab switch.
    AppCard(padding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(Sizing.controlLgTouch)
                    .clip(RoundedCornerShape(Radius.md))
                    .background(Palette.surfaceSunken),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Lucide.Package, null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
            }
            Spacer(Modifier.width(Spacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = detail.orderName,
                    style = AppType.h3Mobile,
                    color = Palette.textStrong,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(Spacing.s1))
                Text(
                    // A null model drops both the name and its two-space separator.
                    text = buildString {
                        // For example, model "M" with quantity 12 gives "M  " followed by
                        // formatQuantity's text for 12 and " dona". With no model, the line starts
                        // at the quantity.
                        detail.modelName?.let { append(it).append("  ") }
                        append(formatQuantity(detail.quantity)).append(" dona")
                    },
                    style = AppType.bodySmall,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(Spacing.s4))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("Bugungi daromad", style = AppType.caption, color = Palette.textMuted)
                Text(
                    text = "${formatSom(detail.todayEarned)} so'm",
                    style = AppType.h3Mobile,
                    color = Palette.success600,
                )
            }
            // StatusChip may draw nothing, and then this row holds only the earnings column on the
            // left.
            StatusChip(detail.status, detail.statusRawCode)
        }
        Spacer(Modifier.height(Spacing.s4))
        TabSwitch(selectedTab, onTabSelect)
    }
}

/**
 * The chip label comes from the status: an Unknown status uses rawCode, or "" when rawCode is
 * null, and a known status uses its own label. For example, Unknown with a null rawCode gives "",
 * so the chip is skipped.
 */
@Composable
private fun StatusChip(status: OrderStatus, rawCode: String?) {
    // Unknown statuses show the raw code; a blank one hides the chip.
    val label = if (status == OrderStatus.Unknown) rawCode.orEmpty() else status.label
    // The check is on the text, not the status, so a known status whose label is blank also hides
    // the chip.
    if (label.isBlank()) return
    // This when has no else branch, so any new OrderStatus value must be given a colour here
    // before the code compiles.
    val background = when (status) {
        OrderStatus.Tailoring -> StatusTailoringBg
        OrderStatus.Pending -> StatusPendingBg
        OrderStatus.Unknown -> Palette.neutral500
    }
    Text(
        text = label,
        style = AppType.label,
        color = Palette.textOnColor,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.full))
            .background(background)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    )
}

/** Pill-shaped two-way switch between the tabs. */
@Composable
private fun TabSwitch(selected: DetailTab, onSelect: (DetailTab) -> Unit) {
    // The modifier order is clip, then background, then padding. The s1 inner padding leaves a rim
    // of surfaceSunken around the selected segment's card-coloured pill.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(Sizing.fieldHeight)
            .clip(RoundedCornerShape(Radius.full))
            .background(Palette.surfaceSunken)
            .padding(Spacing.s1),
    ) {
        // Segments follow the declaration order of DetailTab, and each one takes an equal share of
        // the width through weight(1f).
        DetailTab.entries.forEach { tab ->
            val isSelected = tab == selected
            // The whole segment is clickable, and tapping the tab that is already selected still
            // calls onSelect.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(Radius.full))
                    .background(if (isSelected) Palette.surfaceCard else Color.Transparent)
                    .clickable { onSelect(tab) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = when (tab) {
                        DetailTab.Today -> "Bugun"
                        DetailTab.History -> "Tarix"
                    },
                    style = AppType.label,
                    color = if (isSelected) Palette.textStrong else Palette.textMuted,
                )
            }
        }
    }
}

/**
 * The title sits on the left and the muted trailing text on the right. The top padding adds to the
 * list's own item spacing.
 */
@Composable
private fun SectionHeader(title: String, trailing: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Spacing.s2),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = title, style = AppType.h3Mobile, color = Palette.textStrong)
        Text(text = trailing, style = AppType.bodySmall, color = Palette.textMuted)
    }
}

/** Bugun qayd etilgan ish turi; tugma bugungi miqdorni o'zgartirish dialogini ochadi. */
@Composable
private fun TodayItemCard(item: WorkItem, onEdit: () -> Unit) {
    // The card shows the item name on up to two lines, a meta line, two stat blocks and the edit
    // button. The button runs the onEdit it was given.
    AppCard(padding = Spacing.s4) {
        Text(
            text = item.name,
            style = AppType.h3Mobile,
            color = Palette.textStrong,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(Spacing.s1))
        // Only the parts that are not null are joined, for example code "A1", no category and
        // submodel "S" give "A1  ·  S". If all three are null, the line is empty but still takes
        // up its height.
        Text(
            text = listOfNotNull(item.code, item.categoryName, item.submodelName).joinToString("  ·  "),
            style = AppType.bodySmall,
            color = Palette.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(Spacing.s3))
        Row(modifier = Modifier.fillMaxWidth()) {
            // The quantity goes through formatQuantity and the earnings through formatSomDecimal.
            // Equal weights split the row into two halves with an s2 gap.
            StatBlock("Soni", "${formatQuantity(item.todayQuantity)} dona", Modifier.weight(1f))
            Spacer(Modifier.width(Spacing.s2))
            StatBlock("Daromad", "${formatSomDecimal(item.todayEarned)} so'm", Modifier.weight(1f))
        }
        Spacer(Modifier.height(Spacing.s3))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            SecondaryButton(text = "O'zgartirish", onClick = onEdit)
        }
    }
}

/**
 * The value is limited to one line with no ellipsis, so a long value is clipped at the block's
 * edge.
 */
@Composable
private fun StatBlock(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.md))
            .background(Palette.surfaceSunken)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    ) {
        Text(text = label, style = AppType.caption, color = Palette.textMuted)
        Text(text = value, style = AppType.label, color = Palette.textStrong, maxLines = 1)
    }
}

/** Kun sarlavhasi: sana, yozuvlar soni va kunlik jami; bosilganda ochiladi yoki yopiladi. */
@Composable
private fun DayHeader(day: HistoryDay, expanded: Boolean, onClick: () -> Unit) {
    // The click handler goes through AppCard's modifier, so tapping anywhere on the card toggles
    // the day.
    AppCard(modifier = Modifier.clickable(onClick = onClick), padding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = formatDay(day.date), style = AppType.h3Mobile, color = Palette.textStrong)
                Text(text = "${day.entries.size} ta yozuv", style = AppType.bodySmall, color = Palette.textMuted)
            }
            Text(
                text = "${formatSom(day.totalEarned)} so'm",
                style = AppType.label,
                color = Palette.success600,
            )
            Spacer(Modifier.width(Spacing.s2))
            // The same chevron is turned 180 degrees when expanded, so it points up while the
            // entries are showing.
            Icon(
                Lucide.ChevronDown,
                null,
                Modifier
                    .size(Sizing.iconMd)
                    .rotate(if (expanded) 180f else 0f),
                tint = Palette.textMuted,
            )
        }
    }
}

/** Tarixdagi bitta yozuv; qalam tugmasi uning miqdorini o'zgartiradi. */
@Composable
private fun HistoryEntryRow(entry: HistoryEntry, onEdit: () -> Unit) {
    // The first start padding comes before the background and indents the row under its day
    // header. The second one pads inside the card colour. There is no end padding because the
    // pencil's touch box gives the right margin.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.s4)
            .clip(RoundedCornerShape(Radius.md))
            .background(Palette.surfaceCard)
            .padding(start = Spacing.s4, top = Spacing.s2, bottom = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The code and the name are joined by two spaces, and a null code leaves the name
            // alone.
            Text(
                text = listOfNotNull(entry.item.code, entry.item.name).joinToString("  "),
                style = AppType.body,
                color = Palette.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                // createdAt is "yyyy-MM-dd HH:mm:ss"; only the time is shown next to the count.
                text = buildString {
                    append(formatQuantity(entry.log.quantity)).append(" dona")
                    // Characters 11 to 15 of that format are the HH:mm part. The length check of
                    // at least 16 keeps substring in bounds, and a shorter or null createdAt
                    // simply leaves the time out.
                    entry.log.createdAt?.takeIf { it.length >= 16 }?.let { append("  ·  ").append(it.substring(11, 16)) }
                },
                style = AppType.bodySmall,
                color = Palette.textMuted,
            )
        }
        Text(
            text = "${formatSomDecimal(entry.log.amountEarned)} so'm",
            style = AppType.label,
            color = Palette.textStrong,
        )
        // The box has the full touch-target size while the icon stays small, so the tap area is
        // larger than what is drawn.
        Box(
            modifier = Modifier
                .size(Sizing.controlMdTouch)
                .clip(RoundedCornerShape(Radius.full))
                .clickable(onClick = onEdit),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Lucide.Pencil, "O'zgartirish", Modifier.size(Sizing.iconSm), tint = Palette.primary600)
        }
    }
}

/** "2025-03-07" → "07.03.2025"; other shapes are shown as they are. */
private fun formatDay(date: String): String {
    // The text is split on dashes, and exactly three parts are reversed and joined with dots, so
    // "a-b-c" becomes "c.b.a". Two or four parts, for example "a-b", come back unchanged. The
    // parts are not checked to be numbers.
    val parts = date.split("-")
    return if (parts.size == 3) parts.reversed().joinToString(".") else date
}

/** Birinchi yuklanishdagi skelet kartalar. */
@Composable
internal fun LoadingBlock() {
    // It draws exactly two skeleton cards, stacked with the same s3 spacing as the list.
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s3)) {
        repeat(2) { AppCard(padding = Spacing.s4, content = detailsCardSkeleton) }
    }
}

@Composable
internal fun MessageBlock(text: String) {
    // The text is centred in the full width, with s12 of vertical space, so a short message does
    // not sit at the top edge.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Spacing.s12),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, style = AppType.body, color = Palette.textMuted)
    }
}

@Composable
private fun ErrorBlock(message: String, onRetry: () -> Unit) {
    // The message is shown with a retry button under it, and the button calls whatever onRetry is
    // passed, here callbacks.onRetry.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s10),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = message, style = AppType.body, color = Palette.textPrimary)
        Spacer(Modifier.height(Spacing.s4))
        SecondaryButton(text = "Qayta urinish", onClick = onRetry)
    }
}
