/*
 * Renders the profile activity section, showing exactly one of four states: a loading spinner, an
 * error message, an empty placeholder, or a scrolling list of activity cards. For the list,
 * caloriesFor turns steps, distance and the optional body weight into a kcal figure, once for the
 * summary totals and again for each day row. The weight row on the calories card only calls
 * onWeightClick. WeightDialog is the separate editor for that weight: it keeps its own text state,
 * checks it against BodyWeight.range and reports a BodyWeight, or null to clear it, through
 * onSave. The formatting helpers at the end reorder hyphenated dates and group digits with
 * non-breaking spaces.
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
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.composables.icons.lucide.CircleAlert
import com.composables.icons.lucide.Flame
import com.composables.icons.lucide.Footprints
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.MapPin
import com.composables.icons.lucide.Pencil
import com.composables.icons.lucide.TrendingUp

import uz.vizzano.tikuvchi.core.ui.components.AppCard
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.domain.activity.ActivityDay
import uz.vizzano.tikuvchi.domain.activity.ActivitySummary
import uz.vizzano.tikuvchi.domain.activity.BodyWeight
import uz.vizzano.tikuvchi.domain.activity.caloriesFor
import uz.vizzano.tikuvchi.feature.main.mainTabContentBottomPadding
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/*
 * Faollik bo'limi — qadam, masofa va sarflangan energiya (kaloriya).
 * Vazn kiritilgan-kiritilmaganiga qarab hisoblash turi kartada ko'rsatiladi.
 */
@Composable
fun ActivitySection(
    summary: ActivitySummary?,
    weight: BodyWeight?,
    isLoading: Boolean,
    error: String?,
    onWeightClick: () -> Unit,
) {
    // The branch order sets priority. While isLoading is true the spinner hides any error, and an
    // error hides whatever summary is present.
    when {
        isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(
                modifier = Modifier.size(Sizing.iconLg),
                color = Palette.primary600,
                strokeWidth = 2.dp,
            )
        }

        // This branch is reached only when not loading. The error string is shown as given.
        error != null -> Box(Modifier.fillMaxSize().padding(Spacing.s6), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    imageVector = Lucide.CircleAlert,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconXl),
                    tint = Palette.textMuted,
                )
                Spacer(Modifier.height(Spacing.s3))
                Text(error, style = AppType.body, color = Palette.textMuted)
            }
        }

        // A summary whose total steps are zero counts as empty even if its days list has entries,
        // so those days are never listed here.
        summary == null || summary.steps == 0 -> EmptyActivity()

        else -> ActivityContent(summary, weight, onWeightClick)
    }
}

/**
 * Builds the non-empty list. It is reached only with a non-null summary whose total steps are
 * above zero.
 */
@Composable
private fun ActivityContent(
    summary: ActivitySummary,
    weight: BodyWeight?,
    onWeightClick: () -> Unit,
) {
    // The same caloriesFor that DayRow uses is applied to the totals. Passing null weight selects
    // the calculation mode that the calories card labels as step-based.
    val calories = caloriesFor(summary.steps, summary.distanceKm, weight)
    // Bottom padding uses mainTabContentBottomPadding rather than a Spacing value, so the last day
    // row can scroll clear of that amount of space.
    LazyColumn(
        contentPadding = PaddingValues(
            start = Spacing.s5,
            end = Spacing.s5,
            top = Spacing.s2,
            bottom = mainTabContentBottomPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The fixed string keys cannot collide with day keys as long as no day date equals
        // "calories", "stats", "average" or "daysHeader".
        item(key = "calories") {
            CaloriesCard(calories = calories, weight = weight, onWeightClick = onWeightClick)
        }
        item(key = "stats") {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s3)) {
                // Both cards use weight(1f), so they split the row width equally whatever their
                // text length.
                StatCard(
                    icon = Lucide.Footprints,
                    accent = Palette.info600,
                    label = "Qadam",
                    value = summary.steps.groupedSteps(),
                    modifier = Modifier.weight(1f),
                )
                // For example, a distance of 3.46 is shown as "3.5 km". The decimal separator
                // follows the device locale through oneDecimal.
                StatCard(
                    icon = Lucide.MapPin,
                    accent = Palette.success600,
                    label = "Masofa",
                    value = "${oneDecimal(summary.distanceKm)} km",
                    modifier = Modifier.weight(1f),
                )
            }
        }
        item(key = "average") {
            AppCard(padding = Spacing.s4) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Lucide.TrendingUp,
                        contentDescription = null,
                        modifier = Modifier.size(Sizing.iconMd),
                        tint = Palette.primary600,
                    )
                    Spacer(Modifier.width(Spacing.s3))
                    Column(Modifier.weight(1f)) {
                        Text("Kunlik o'rtacha", style = AppType.caption, color = Palette.textMuted)
                        Text(
                            "${summary.averageSteps.groupedSteps()} qadam",
                            style = AppType.label,
                            color = Palette.textStrong,
                        )
                    }
                    // The active-day count is shown as the raw Int with no grouping, unlike the
                    // step values.
                    Text(
                        "${summary.activeDays} kun",
                        style = AppType.caption,
                        color = Palette.textMuted,
                    )
                }
            }
        }
        item(key = "daysHeader", content = ActivitySectionItems.daysHeader)
        // Each day is keyed by its date string. LazyColumn requires unique keys, so summary.days
        // must not hold two entries with the same date.
        items(items = summary.days, key = { it.date }) { day ->
            DayRow(day = day, weight = weight)
        }
    }
}

/**
 * Shows the total kcal and a tappable weight row that tells the user which calculation mode
 * applies. The weight text changes only when the caller passes a different weight back in.
 */
@Composable
private fun CaloriesCard(calories: Int, weight: BodyWeight?, onWeightClick: () -> Unit) {
    AppCard(padding = Spacing.s5) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(CaloriesBadgeSize)
                    .clip(CircleShape)
                    .background(Palette.warning100),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.Flame,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconLg),
                    tint = Palette.warning600,
                )
            }
            Spacer(Modifier.width(Spacing.s4))
            Column(Modifier.weight(1f)) {
                Text("Sarflangan energiya", style = AppType.caption, color = Palette.textMuted)
                Spacer(Modifier.height(Spacing.s1))
                Row(verticalAlignment = Alignment.Bottom) {
                    // groupedSteps works on any Int, so the calorie total gets the same grouping
                    // as steps. For example, 1234 is shown as "1 234".
                    Text(
                        calories.groupedSteps(),
                        style = AppType.kpiMobile,
                        color = Palette.warning600,
                    )
                    Spacer(Modifier.width(Spacing.s2))
                    Text(
                        "kcal",
                        style = AppType.body,
                        color = Palette.textMuted,
                        modifier = Modifier.padding(bottom = Spacing.s1),
                    )
                }
            }
        }
        // The whole row, padding included, is the click target, because clickable comes before
        // padding in the modifier chain.
        Spacer(Modifier.height(Spacing.s3))
        // Vazn qatori — bosilsa kiritmoq/o'zgartirmoq. Hisoblash turini (aniq/taxminiy)
        // shu yerda ko'rsatamiz.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.md))
                .background(Palette.surfaceSunken)
                .clickable(onClick = onWeightClick)
                .padding(Spacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both lines switch on the same weight == null test, so the mode caption and the
            // prompt or value text always agree.
            Column(Modifier.weight(1f)) {
                Text(
                    text = if (weight == null)
                        "Hisob qadamlar bo'yicha"
                    else
                        "Hisob masofa va vazn bo'yicha",
                    style = AppType.caption,
                    color = Palette.textMuted,
                )
                Text(
                    text = if (weight == null)
                        "Aniqroq bo'lishi uchun vazningizni kiriting"
                    else
                        "Vazn: ${weight.kg} kg",
                    style = AppType.bodySmall,
                    color = Palette.textPrimary,
                )
            }
            Icon(
                imageVector = Lucide.Pencil,
                contentDescription = "Vaznni o'zgartirish",
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.textMuted,
            )
        }
    }
}

/**
 * The badge is wider than the iconLg flame inside it, which leaves a visible warning-tinted ring
 * around the icon.
 */
private val CaloriesBadgeSize = 56.dp

/**
 * The value arrives already formatted, so callers decide units and grouping. The card fills
 * whatever width its modifier gives it.
 */
@Composable
private fun StatCard(
    icon: ImageVector,
    accent: Color,
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    AppCard(modifier = modifier, padding = Spacing.s4) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconMd),
            tint = accent,
        )
        Spacer(Modifier.height(Spacing.s2))
        Text(label, style = AppType.caption, color = Palette.textMuted)
        Text(value, style = AppType.h3Mobile, color = Palette.textStrong)
    }
}

/**
 * Per-day kcal is recomputed with the current weight on each composition of the row, so changing
 * the weight updates every day.
 */
@Composable
private fun DayRow(day: ActivityDay, weight: BodyWeight?) {
    val calories = caloriesFor(day.steps, day.distanceKm, weight)
    AppCard(padding = Spacing.s4) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(toDisplayDate(day.date), style = AppType.label, color = Palette.textStrong)
                Text(
                    buildString {
                        append("${day.steps.groupedSteps()} qadam")
                        // A zero distance is left off entirely rather than shown as "0.0 km",
                        // leaving only the step count.
                        if (day.distanceKm > 0) append(" · ${oneDecimal(day.distanceKm)} km")
                    },
                    style = AppType.caption,
                    color = Palette.textMuted,
                )
            }
            Text(
                "${calories.groupedSteps()} kcal",
                style = AppType.numeric,
                color = Palette.warning600,
            )
        }
    }
}

/**
 * Shown when there is no summary or its total steps are zero.
 */
@Composable
private fun EmptyActivity() {
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.s6),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            imageVector = Lucide.Footprints,
            contentDescription = null,
            modifier = Modifier.size(Sizing.iconXl),
            tint = Palette.textDisabled,
        )
        Text(
            "Bu oyda harakat qayd etilmagan",
            style = AppType.body,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
        Text(
            "Qadamlar telefon sensoridan yig'iladi — ilova ochiq bo'lmasa ham ishlaydi, " +
                "lekin ruxsat berilgan bo'lishi kerak",
            style = AppType.caption,
            color = Palette.textPlaceholder,
            textAlign = TextAlign.Center,
        )
    }
}

// --- Weight dialog -------------------------------------------------------

/**
 * Vaznni kiritish/o'zgartirish oynasi. Maydon bo'sh bo'lsa, vazn tozalanadi (null).
 */
@Composable
fun WeightDialog(
    current: BodyWeight?,
    onDismiss: () -> Unit,
    onSave: (BodyWeight?) -> Unit,
) {
    // remember has no key, so the text is seeded from current only when the dialog first composes.
    // A later change to current while the dialog stays open is not picked up.
    var input by remember { mutableStateOf(current?.kg?.toString() ?: "") }
    // Trimming does not affect typed input, since the filter below keeps digits only, but it does
    // guard the initial text derived from current.
    val parsed = input.trim().toIntOrNull()
    val isValid = parsed != null && parsed in BodyWeight.range
    // Blank input is allowed to save so that the weight can be cleared. Any non-blank value must
    // parse and fall inside BodyWeight.range.
    val canSave = input.isBlank() || isValid

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
        ) {
            Text("Vazningiz", style = AppType.h3Mobile, color = Palette.textStrong)
            Spacer(Modifier.height(Spacing.s2))
            Text(
                "Kaloriya aniqroq hisoblanadi. Telefonda saqlanadi, " +
                    "hech qayerga yuborilmaydi.",
                style = AppType.caption,
                color = Palette.textMuted,
            )
            Spacer(Modifier.height(Spacing.s4))

            // The error text is built from range.first and range.last, so it follows whatever
            // bounds BodyWeight.range defines.
            AppTextField(
                value = input,
                onValueChange = { v -> input = v.filter(Char::isDigit).take(3) },
                placeholder = "Kilogrammda (masalan 70)",
                keyboardType = KeyboardType.Number,
                error = if (input.isBlank() || isValid) null
                    else "${BodyWeight.range.first}-${BodyWeight.range.last} oralig'ida kiriting",
            )
            Spacer(Modifier.height(Spacing.s4))

            SecondaryButton(
                text = "Bekor qilish",
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            )
            Spacer(Modifier.height(Spacing.s2))
            // The label reads "Tozalash" when the field is blank and "Saqlash" otherwise. The
            // button stays disabled while the input is out of range.
            PrimaryButton(
                text = if (input.isBlank()) "Tozalash" else "Saqlash",
                onClick = { onSave(if (input.isBlank() || parsed == null) null else BodyWeight(parsed)) },
                enabled = canSave,
            )
        }
    }
}

// --- Formatting ----------------------------------------------------------

internal fun toDisplayDate(date: String): String {
    // Any string with exactly two hyphens is reordered from YYYY-MM-DD to DD.MM.YYYY. The parts
    // are not checked as numbers, and any other shape is returned unchanged.
    val parts = date.split("-")
    return if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else date
}

/**
 * Digits are grouped from the right by reversing, chunking by three and reversing back. For
 * example, 1234567 becomes "7654321", then "765 432 1", then "1 234 567" with non-breaking spaces
 * so the number never wraps.
 */
fun Int.groupedSteps(): String = toString().reversed().chunked(3).joinToString("\u00A0").reversed()

/**
 * String.format uses the default locale, so some devices show a comma instead of a point. Rounding
 * follows HALF_UP.
 */
private fun oneDecimal(value: Double): String = "%.1f".format(value)
