/*
 * Renders a full-screen terms-of-use page: a header row with a back control and title, above a
 * lazily built scrolling list of the terms text. TermsScreen handles navigation by sending both
 * the system back gesture and the header arrow to the same onBack callback. TermsContent takes its
 * padding and modifier from the caller. The list reads shared top-level data (sections,
 * technologies and the text constants), so editing that data reshapes the page without touching
 * these composables. List order is fixed: intro, one block per section, then the technologies
 * block.
 */
package uz.vizzano.tikuvchi.feature.terms

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide

import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Kept small so the dot reads as a marker beside body text, not as an icon.
 */
private val BulletSize = 4.dp
/**
 * Because the bullet Row aligns to Top, this offset lowers the dot toward the first text line, and
 * a wrapped bullet keeps its dot beside that first line.
 */
private val BulletTopOffset = 9.dp

/**
 * Foydalanish shartlari ekrani.
 */
@Composable
fun TermsScreen(onBack: () -> Unit) {
    // Tizimning orqaga tugmasi ham ekranni yopadi.
    BackHandler(onBack = onBack)

    // Only the status bar inset is applied here. The navigation bar inset goes on the list below,
    // so the header is never pushed down by the bottom inset.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.surfaceApp)
            .statusBarsPadding(),
    ) {
        // Sarlavha shovqa: "< Foydalanish shartlari".
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before clickable so the press ripple is confined to the rounded
            // shape. The box uses the touch-sized control dimension, so the tap area is larger
            // than the icon inside it.
            Box(
                modifier = Modifier
                    .size(Sizing.controlMdTouch)
                    .clip(RoundedCornerShape(Radius.full))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The content description gives screen readers a label for this image-only button.
                Icon(
                    imageVector = Lucide.ArrowLeft,
                    contentDescription = "Orqaga",
                    modifier = Modifier.size(Sizing.iconLg),
                    tint = Palette.textPrimary,
                )
            }
            Spacer(Modifier.width(Spacing.s2))
            Text(
                text = TermsTitle,
                style = AppType.h3Mobile,
                color = Palette.textStrong,
            )
        }

        // The bottom padding here is added on top of the navigation bar inset, so the last lines
        // scroll clear of the system bar.
        TermsContent(
            contentPadding = PaddingValues(
                start = Spacing.s5,
                end = Spacing.s5,
                top = Spacing.s2,
                bottom = Spacing.s6,
            ),
            modifier = Modifier.navigationBarsPadding(),
        )
    }
}

/**
 * Shartlar matni: kirish qismi, [sections] bo'limlari va texnologiyalar bloki.
 */
@Composable
fun TermsContent(
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // LazyColumn requires unique keys. A section title repeated, or equal to "intro" or "tech",
    // makes composition fail.
    LazyColumn(contentPadding = contentPadding, modifier = modifier) {
        item(key = "intro") { TermsIntro() }
        // Section titles double as item keys, so renaming a section changes its key as well.
        items(sections, key = { it.title }) { section ->
            TermsSectionBlock(section)
        }
        item(key = "tech") { TechnologiesBlock() }
    }
}

// Kirish: ilova nomi, yangilangan sana va kirish matni.
@Composable
private fun TermsIntro() {
    Column {
        Text(
            text = AppName,
            style = AppType.overline,
            color = Palette.textMuted,
        )
        Spacer(Modifier.height(Spacing.s1))
        Text(
            text = "Oxirgi yangilanish: $LastUpdated",
            style = AppType.caption,
            color = Palette.textMuted,
        )
        Spacer(Modifier.height(Spacing.s3))
        Text(
            text = Intro,
            style = AppType.body,
            color = Palette.textPrimary,
        )
    }
}

@Composable
private fun SectionHeading(text: String) {
    // The spacer sits before the heading, so each section is separated from whatever precedes it.
    // The list itself adds no spacing between items.
    Spacer(Modifier.height(Spacing.s6))
    Text(
        text = text,
        style = AppType.h3Mobile,
        color = Palette.textStrong,
    )
}

@Composable
private fun TermsSectionBlock(section: TermsSection) {
    Column {
        SectionHeading(section.title)
        // All paragraphs render before any bullets, whatever order the source text implies. An
        // empty paragraphs list still leaves the heading directly above the bullets.
        for (paragraph in section.paragraphs) {
            Spacer(Modifier.height(Spacing.s2))
            Text(
                text = paragraph,
                style = AppType.body,
                color = Palette.textPrimary,
            )
        }
        // Each bullet gets the same small gap as a paragraph, so bullets read as part of the same
        // section.
        for (bullet in section.bullets) {
            Spacer(Modifier.height(Spacing.s2))
            Bullet(bullet)
        }
    }
}

// Nuqta belgisi bilan boshlanadigan ro'yxat satri.
@Composable
private fun Bullet(text: String) {
    Row(verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .padding(top = BulletTopOffset)
                .size(BulletSize)
                .clip(CircleShape)
                .background(Palette.textMuted),
        )
        Spacer(Modifier.width(Spacing.s3))
        Text(
            text = text,
            style = AppType.body,
            color = Palette.textPrimary,
        )
    }
}

// Oxirgi bo'lim: ishlatilgan texnologiyalar ro'yxati, raqami bo'limlardan keyin keladi.
@Composable
private fun TechnologiesBlock() {
    Column {
        // The number follows the section count, so with 12 sections this heading reads "13.
        // Ishlatilgan texnologiyalar". Adding or removing a section renumbers it with no other
        // change.
        SectionHeading("${sections.size + 1}. Ishlatilgan texnologiyalar")
        Spacer(Modifier.height(Spacing.s2))
        Text(
            text = TechIntro,
            style = AppType.body,
            color = Palette.textPrimary,
        )
        // Each group title gets a larger gap above it than its items do, which visually separates
        // the groups.
        for (group in technologies) {
            Spacer(Modifier.height(Spacing.s4))
            Text(
                text = group.title,
                style = AppType.label,
                color = Palette.textStrong,
            )
            // Each item is split into name and purpose, then joined with an em dash into a single
            // bullet line, e.g. a name "Compose" and a purpose "UI" gives "Compose — UI".
            for ((name, purpose) in group.items) {
                Spacer(Modifier.height(Spacing.s2))
                Bullet("$name — $purpose")
            }
        }
        Spacer(Modifier.height(Spacing.s4))
        // The licence note is the final element of the list, in muted caption style, below every
        // technology group.
        Text(
            text = TechLicenses,
            style = AppType.caption,
            color = Palette.textMuted,
        )
    }
}
