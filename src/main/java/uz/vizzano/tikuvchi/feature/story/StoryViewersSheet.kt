/*
 * Shows a modal bottom sheet listing who viewed a story, and takes everything it shows from its
 * parameters. While viewers is null nothing is composed. Otherwise a header sits above one of four
 * bodies, picked in priority order: a loading skeleton, the error text, an empty message or a
 * scrollable list. Each list item is drawn by ViewerRow, which gets its time label from
 * formatViewedAt, and ViewersSkeleton uses the same avatar size so its placeholders line up with
 * the loaded rows. The only state held here is the Material sheet state, and a dismiss request is
 * passed on through onDismiss.
 */
package uz.vizzano.tikuvchi.feature.story

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.composables.icons.lucide.Eye
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.story.StoryViewer
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Number of placeholder rows drawn while loading, whatever the final list size turns out to be.
 */
private const val SkeletonRows = 4

/**
 * Used by both the real avatar and the skeleton circle. The skeleton's corner radius is half of it
 * (22dp), which makes that placeholder round.
 */
private val AvatarSize = 44.dp
/**
 * Caps the list at 420dp, so a long viewer list scrolls inside the LazyColumn instead of
 * stretching the sheet.
 */
private val ListMaxHeight = 420.dp
private val SkeletonNameWidth = 160.dp
private val SkeletonTimeWidth = 80.dp

/**
 * 24-hour clock, e.g. a view at 9:05 pm gives 21:05. DateFormatter gives day and month with no
 * year, e.g. 07.03.
 */
private val ClockFormatter = DateTimeFormatter.ofPattern("HH:mm")
private val DateFormatter = DateTimeFormatter.ofPattern("dd.MM")

/**
 * [viewers] null bo'lsa sheet yopiq; null bo'lmasa ochiladi (loading/error/list
 * holatlari ichkarida render qilinadi).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StoryViewersSheet(
    viewers: List<StoryViewer>?,
    isLoading: Boolean,
    error: String? = null,
    onDismiss: () -> Unit,
) {
    // Returning before rememberModalBottomSheetState means the sheet state leaves composition when
    // viewers becomes null, so each reopening starts with fresh state.
    if (viewers == null) return

    // Skipping the partial state makes the sheet open fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
    ) {
        // Keeps the last row and the status messages above the system navigation bar.
        Column(modifier = Modifier.navigationBarsPadding()) {
            Row(
                modifier = Modifier.padding(horizontal = Spacing.s4),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                Icon(
                    imageVector = Lucide.Eye,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textMuted,
                )
                // The count is appended only after loading ends with a non-empty list. This check
                // ignores error, so a non-empty list passed with an error still shows its count
                // here.
                Text(
                    text = if (isLoading || viewers.isEmpty()) {
                        "Ko'rganlar"
                    } else {
                        "Ko'rganlar · ${viewers.size}"
                    },
                    color = Palette.textStrong,
                    style = AppType.h2Mobile,
                )
            }
            Spacer(Modifier.height(Spacing.s3))

            // Order decides precedence: loading hides everything else, and an error hides any
            // viewers still passed in. The empty message and the list appear only when neither
            // applies.
            when {
                isLoading -> ViewersSkeleton()
                error != null -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Spacing.s4, vertical = Spacing.s6),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = error,
                        color = Palette.errorTextOnWhite,
                        style = AppType.body,
                    )
                }
                viewers.isEmpty() -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Spacing.s4, vertical = Spacing.s6),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Hali hech kim ko'rmagan",
                        color = Palette.textMuted,
                        style = AppType.body,
                    )
                }
                else -> LazyColumn(
                    modifier = Modifier.heightIn(max = ListMaxHeight),
                    contentPadding = PaddingValues(bottom = Spacing.s3),
                ) {
                    // LazyColumn keys must be unique within the list. Viewers without a userId
                    // fall back to their hashCode, so two such viewers with equal hash codes, or
                    // two viewers sharing one userId, would collide.
                    items(viewers, key = { it.userId ?: it.hashCode() }) { viewer ->
                        ViewerRow(viewer = viewer)
                    }
                }
            }
        }
    }
}

@Composable
private fun ViewerRow(viewer: StoryViewer) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        // The circle clip and sunken background show behind the icon fallback and while the image
        // is still loading.
        Box(
            modifier = Modifier
                .size(AvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            // Without an avatar URL a generic user icon is drawn at the same size as the header
            // icon.
            if (viewer.avatarUrl != null) {
                AppAsyncImage(
                    url = viewer.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    crossfade = true,
                )
            } else {
                Icon(
                    imageVector = Lucide.User,
                    contentDescription = null,
                    modifier = Modifier.size(Sizing.iconMd),
                    tint = Palette.textMuted,
                )
            }
        }

        // Weight 1 gives the name column all width left after the avatar, so long names are cut
        // with an ellipsis and the reaction stays at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = viewer.name.formatPersonName(),
                color = Palette.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppType.body,
            )
            // When viewedAt is null the time line is left out and the row shows the name only.
            viewer.viewedAt?.let { ts ->
                Text(
                    text = formatViewedAt(ts),
                    color = Palette.textMuted,
                    style = AppType.caption,
                )
            }
        }

        // The reaction is drawn as plain text at heading size, and nothing is drawn when it is
        // null.
        viewer.reaction?.let { emoji ->
            Text(
                text = emoji,
                style = AppType.h2Mobile,
            )
        }
    }
}

/**
 * Compares the view's calendar date with today's date from the system clock. For a view at 14:30,
 * today gives "14:30", yesterday gives "Kecha, 14:30", and any other date, including future ones,
 * gives e.g. "07.03, 14:30".
 */
private fun formatViewedAt(dt: LocalDateTime): String {
    val time = dt.format(ClockFormatter)
    val date = dt.toLocalDate()
    return when {
        date == LocalDate.now() -> time
        date == LocalDate.now().minusDays(1) -> "Kecha, $time"
        else -> "${dt.format(DateFormatter)}, $time"
    }
}

/**
 * Stands in for the list while loading, with the same horizontal padding and row spacing as the
 * real content.
 */
@Composable
private fun ViewersSkeleton() {
    Column(
        modifier = Modifier.padding(horizontal = Spacing.s4, vertical = Spacing.s2),
        verticalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        repeat(SkeletonRows) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
            ) {
                // Shimmer circle matching the avatar: the size modifier and the height both use
                // AvatarSize, and the radius is half of it.
                ShimmerBox(
                    modifier = Modifier.size(AvatarSize),
                    height = AvatarSize,
                    cornerRadius = AvatarSize / 2,
                )
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.s1)) {
                    // Name bar at ShimmerBox's default height, then a 12dp bar standing in for the
                    // shorter time caption.
                    ShimmerBox(modifier = Modifier.width(SkeletonNameWidth))
                    ShimmerBox(modifier = Modifier.width(SkeletonTimeWidth), height = 12.dp)
                }
            }
        }
    }
}
