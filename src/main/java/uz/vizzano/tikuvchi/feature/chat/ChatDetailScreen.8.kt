package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing

// Corner radius of message bubbles.
private val BubbleRadius = 18.dp

/** Per-line skeleton widths so the shimmer block looks like real chat lines. */
private val SkeletonWidths = listOf(0.55f, 0.4f, 0.7f, 0.35f, 0.6f)

/** Height of a single skeleton bubble. */
private val SkeletonBubbleHeight = 44.dp

@Composable
private fun MessagesSkeleton() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.S4),
        verticalArrangement = Arrangement.spacedBy(Spacing.S3),
        horizontalAlignment = Alignment.Start,
    ) {
        // One row per width: five bubbles, with indices 1 and 3 on the right.
        SkeletonWidths.forEachIndexed { index, fraction ->
            // Alternate inbound/outbound so the skeleton mirrors the
            // real bubble layout.
            val alignRight = index % 2 != 0
            // The row must fill the width so Arrangement.End can push odd-indexed bubbles to the
            // right edge. A wrapping row would sit at the column's start.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = if (alignRight) Arrangement.End else Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The fraction applies to the full-width row, so 0.55 gives a bubble 55% as wide
                // as the padded content area.
                ShimmerBox(
                    Modifier.fillMaxWidth(fraction),
                    SkeletonBubbleHeight,
                    BubbleRadius,
                )
            }
        }
    }
}

@Composable
private fun EmptyConversation() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(Spacing.S6),
        verticalArrangement = Arrangement.spacedBy(Spacing.S2, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Xabarlar yo'q", color = Palette.TextStrong, style = AppType.H3Mobile)
        Text(
            "Birinchi xabarni yozing",
            color = Palette.TextMuted,
            style = AppType.BodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
