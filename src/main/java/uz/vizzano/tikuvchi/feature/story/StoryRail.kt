package uz.vizzano.tikuvchi.feature.story

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.User
import kotlin.math.min
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.domain.story.StoryGroup
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/** The rail's collapsed visual: one overlapping stack of at most this many avatars. */
private const val StackLimit = 3

/**
 * The progress at or below which the expanded row is fully squeezed into its
 * stack geometry; above it the row grows until it is fully expanded at 1.
 */
const val StoryRailLandingAt = 0.3f

/** The collapsed stack's height — one collapsed avatar's edge. */
val collapsedStackHeight: Dp get() = CollapsedAvatarSize

/**
 * The width the collapsed stack occupies for [groupCount] groups: at most
 * [StackLimit] avatars, each offset from the previous one by [StackStep].
 */
fun collapsedStackWidth(groupCount: Int): Dp =
    if (groupCount <= 0) 0.dp else CollapsedAvatarSize + StackStep * (min(groupCount, StackLimit) - 1)

/**
 * The glyph is measured against the outer size, so a 32dp avatar gets a 16dp glyph.
 */
private val AvatarIconRatio = 0.50f        // person glyph, per avatar size
private val CollapsedAvatarSize = 32.dp
private val ExpandedAvatarSize = 62.dp
private val CollapsedRingWidth = 1.5.dp
private val ExpandedRingWidth = 2.dp
private val RingGap = 2.dp
private val AddBadgeSize = 22.dp
private val AddBadgeIcon = 13.dp
private val AddBadgeBorder = 2.dp

/**
 * Against a 32dp avatar this leaves a 12dp overlap; three groups make a stack 32 + 2 × 20 = 72dp
 * wide.
 */
private val StackStep = 20.dp                 // offset between stacked avatars
private val StackGapWidth = 2.dp              // the surface-colored ring around each
private val NameExtraWidth = 12.dp
private val NameSlotHeight = 20.dp            // name label's slot — collapses with the squeeze
private val UploadStrokeWidth = 2.dp
/**
 * Black at roughly 60% opacity, so the photo stays faintly visible behind the spinner.
 */
private val UploadScrim = Color(0x99000000)
/** Progress at which the name label starts to appear. */
private const val NameFadeStart = 0.55f
/** Progress above which the expanded tile's plus-badge is shown. */
private const val AddBadgeVisibleFrom = 0.5f

/**
 * The slim stories rail. Each tile is a group avatar with a ring —
 * [primary600]=unseen, [primary200]=all seen.
 *
 * [progress] of 0 or less shows the collapsed stack; above it the row is shown,
 * squeezed up to [StoryRailLandingAt] and fully expanded at 1.
 *
 * [isUploading] is shown on my own slot; [loadingEmployeeId] spins that
 * employee's tile.
 */
@Composable
fun StoryRail(
    groups: List<StoryGroup>,
    progress: Float,
    onGroupClick: (StoryGroup) -> Unit,
    onAddClick: () -> Unit,
    modifier: Modifier = Modifier,
    isUploading: Boolean = false,
    loadingEmployeeId: Int? = null,
) {
    if (progress <= 0f) {
        // My group goes first, then everyone else; the stable sort then moves
        // groups with unseen stories ahead.
        val mine = groups.firstOrNull { it.isMine }
        val others = groups.filter { !it.isMine }
        val stacked = (listOfNotNull(mine) + others)
            .sortedWith(compareByDescending(StoryGroup::hasUnseen))
        // No groups → nothing is drawn.
        if (stacked.isEmpty()) return
        // Tapping the stack opens its first group, which is an unseen group if there is one, and
        // mine among equals.
        CollapsedStack(
            stacked,
            { onGroupClick(stacked.first()) },
            modifier.padding(start = Spacing.s4),
        )
    } else {
        // Map the progress above the landing point onto the row's 0..1 squeeze.
        val t = ((progress - StoryRailLandingAt) / (1f - StoryRailLandingAt)).coerceIn(0f, 1f)
        // The row gets the groups in their given order; the unseen-first sort applies only to the
        // stack.
        ExpandedRail(groups, t, onGroupClick, onAddClick, isUploading, loadingEmployeeId, modifier)
    }
}

/**
 * The stack: up to three overlapping avatars in the given order.
 */
@Composable
private fun CollapsedStack(
    ordered: List<StoryGroup>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shown = ordered.take(StackLimit)
    // CircleShape on the wider-than-tall stack forms a pill, so the click area and ripple cover
    // every avatar.
    Box(
        modifier
            .clip(CircleShape)
            .clickable(onClick = onClick),
    ) {
        // Later avatars draw over earlier ones, so each one covers the right side of the one
        // before it.
        shown.forEachIndexed { i, group ->
            StoryAvatar(
                group = group,
                size = CollapsedAvatarSize,
                ringWidth = CollapsedRingWidth,
                // The surface-colored ring is the seam between stacked photos.
                modifier = Modifier
                    .offset(x = StackStep * i)
                    .border(StackGapWidth, Palette.surfaceApp, CircleShape),
            )
        }
        // Reserve the stack's real footprint.
        Spacer(
            Modifier
                .width(CollapsedAvatarSize + StackStep * (shown.size - 1))
                .height(CollapsedAvatarSize),
        )
    }
}

/**
 * The expanded row: my slot first (my stories or the add tile), then everyone
 * else. Item spacing and vertical padding grow with [t].
 */
@Composable
private fun ExpandedRail(
    groups: List<StoryGroup>,
    t: Float,
    onGroupClick: (StoryGroup) -> Unit,
    onAddClick: () -> Unit,
    isUploading: Boolean,
    loadingEmployeeId: Int?,
    modifier: Modifier = Modifier,
) {
    // If several groups are marked mine, only the first is shown, because the filter below drops
    // the rest.
    val mine = groups.firstOrNull { it.isMine }

    // Padding and spacing are 0 at t=0 so folded tiles sit edge to edge like the stack; at t=1
    // they reach S1 and S2.
    LazyRow(
        modifier,
        contentPadding = PaddingValues(horizontal = Spacing.s4, vertical = lerp(0.dp, Spacing.s1, t)),
        horizontalArrangement = Arrangement.spacedBy(lerp(0.dp, Spacing.s2, t)),
    ) {
        // My slot — always the first item.
        if (mine != null) {
            // String keys cannot collide with the Int employeeId keys of the other items.
            item(key = "mine") {
                // Only my tile gets onAddClick, so only it can show the plus badge. It also spins
                // when my own employee id is loading.
                StoryTile(mine, t, { onGroupClick(mine) }, onAddClick,
                    isUploading = isUploading || loadingEmployeeId == mine.employeeId)
            }
        } else {
            // No story today — the "create" tile in the SAME slot.
            item(key = "add") { AddStoryTile(t, isUploading, onAddClick) }
        }
        // Everyone else, in the given order.
        items(groups.filter { !it.isMine }, key = { it.employeeId }) { group ->
            StoryTile(group, t, { onGroupClick(group) },
                isUploading = loadingEmployeeId == group.employeeId)
        }
    }
}

/**
 * One tile across the whole squeeze: its reported width shrinks to a
 * [StackStep] while folded, and the name slot collapses with it.
 */
@Composable
private fun StoryTile(
    group: StoryGroup,
    t: Float,
    onClick: () -> Unit,
    onAddClick: (() -> Unit)? = null,
    isUploading: Boolean = false,
) {
    val avatarSize = lerp(CollapsedAvatarSize, ExpandedAvatarSize, t)
    Column(
        modifier = squeezeToStack(Modifier, t).width(avatarSize + NameExtraWidth * t),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // BottomEnd pins the badge to the avatar's lower-right corner.
        Box(contentAlignment = Alignment.BottomEnd) {
            StoryAvatar(
                group, avatarSize, lerp(CollapsedRingWidth, ExpandedRingWidth, t),
                Modifier
                    .size(avatarSize)
                    // Surface-colored seam that thins out as the row expands.
                    .border(lerp(StackGapWidth, 0.dp, t), Palette.surfaceApp, CircleShape)
                    .clip(CircleShape)
                    .clickable(onClick = onClick),
            )
            // Declared after the avatar so it draws on top; the badge below is hidden while this
            // overlay is shown.
            if (isUploading) UploadingOverlay(avatarSize)
            // The add badge shows only once the row is mostly expanded.
            if (onAddClick != null && !isUploading && t > AddBadgeVisibleFrom) {
                Box(
                    Modifier
                        .size(AddBadgeSize)
                        .clip(CircleShape)
                        .background(Palette.primary600)
                        .border(AddBadgeBorder, Palette.surfaceApp, CircleShape)
                        .clickable(onClick = onAddClick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Lucide.Plus,
                        contentDescription = "Story qo'shish",
                        modifier = Modifier.size(AddBadgeIcon),
                        tint = Palette.textOnColor,
                    )
                }
            }
        }
        // My own tile is labelled "Siz" instead of a name.
        NameSlot(if (group.isMine) "Siz" else group.name.formatPersonName(), t)
    }
}

/**
 * The name label: once [t] passes [NameFadeStart] its slot height grows with
 * the visibility and the text fades in with its square.
 */
@Composable
private fun NameSlot(name: String, t: Float) {
    // The label is hidden up to t=0.55 and full at t=1. At t=0.775 the visibility is 0.5, giving a
    // 10dp slot and alpha 0.25, so the text trails the slot opening.
    val nameVisibility = ((t - NameFadeStart) / (1f - NameFadeStart)).coerceIn(0f, 1f)
    // The label is bottom-aligned, and clipToBounds hides the part that rises above the short
    // slot.
    Box(
        Modifier
            .height(NameSlotHeight * nameVisibility)
            .clipToBounds(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Text(
            text = name,
            style = AppType.overline,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.alpha(nameVisibility * nameVisibility),
        )
    }
}

/**
 * The add tile shown in my slot when I have no stories. It fades in with [t].
 */
@Composable
private fun AddStoryTile(t: Float, isUploading: Boolean, onClick: () -> Unit) {
    // At t=0.5 the avatar is 47dp and the reported width is (47 + 12) × 0.5 = 29.5dp. At t=0 the
    // reported width is 0.
    val avatarSize = lerp(CollapsedAvatarSize, ExpandedAvatarSize, t)
    // The reported width follows the squeeze, so the tile takes no room while folded.
        Column(
        Modifier
            .alpha(t)
            .reportWidth((avatarSize + NameExtraWidth) * t)
            .width(avatarSize + NameExtraWidth * t),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Taps are disabled while uploading, so a second upload cannot start from this tile.
        Box(
            Modifier
                .size(avatarSize)
                .clip(CircleShape)
                .clickable(enabled = !isUploading, onClick = onClick)
                .background(Palette.primary50)
                .border(ExpandedRingWidth, Palette.primary200, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (isUploading) {
                CircularProgressIndicator(
                    Modifier.size(Sizing.iconMd), color = Palette.primary600,
                    strokeWidth = UploadStrokeWidth,
                )
            } else {
                Icon(
                    Lucide.Plus, contentDescription = "Story qo'shish",
                    modifier = Modifier.size(Sizing.iconMd), tint = Palette.primary600,
                )
            }
        }
        NameSlot("Siz", t)
    }
}

/**
 * Reports [width], clamped to the measured width, as the layout width while the
 * content keeps its measured size and is placed at the start edge.
 */
private fun Modifier.reportWidth(width: Dp): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // The reported width never exceeds the measured width, and a negative width becomes 0.
        val w = width.roundToPx().coerceIn(0, placeable.width)
        // Content is placed at the start edge, and this layout does not clip, so whatever lies
        // past the reported width draws over the next item.
        layout(w, placeable.height) { placeable.place(0, 0) }
    }

/**
 * At t=0 each tile reports 20dp but is 32dp wide, so tiles overlap by 12dp just like the collapsed
 * stack. At t=0.5 it reports 47dp but is 53dp wide, and at t=1 both are 74dp. This must wrap the
 * width modifier so that it measures the tile's real width.
 */
private fun squeezeToStack(modifier: Modifier, t: Float): Modifier =
    modifier.reportWidth(lerp(StackStep, ExpandedAvatarSize + NameExtraWidth, t))

/** One avatar: ring + surface gap + photo or fallback glyph. Reused across the squeeze. */
@Composable
private fun StoryAvatar(group: StoryGroup, size: Dp, ringWidth: Dp, modifier: Modifier = Modifier) {
    // [primary600] unseen / [primary200] all seen.
    val ringColor = if (group.hasUnseen) Palette.primary600 else Palette.primary200
    // The photo is inset by ring plus gap on each side: 32 − 2 × 3.5 = 25dp collapsed and 62 − 2 ×
    // 4 = 54dp expanded.
    val innerRing = RingGap + ringWidth

    Box(
        modifier.size(size).border(ringWidth, ringColor, CircleShape).padding(innerRing),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(size - innerRing * 2)
                .clip(CircleShape)
                .background(Palette.surfaceSunken),
            contentAlignment = Alignment.Center,
        ) {
            val avatarUrl = group.avatarUrl
            if (avatarUrl != null) {
                AppAsyncImage(avatarUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // No photo — fallback person glyph.
                Icon(
                    Lucide.User, contentDescription = null,
                    modifier = Modifier.size(size * AvatarIconRatio), tint = Palette.textMuted,
                )
            }
        }
    }
}

/** A dark scrim with a spinner over the avatar. */
@Composable
private fun UploadingOverlay(avatarSize: Dp) {
    Box(
        Modifier
            .size(avatarSize)
            .clip(CircleShape)
            .background(UploadScrim),
        contentAlignment = Alignment.Center,
    ) {
        // At full size this spinner is about 28dp (62 × 0.45).
        CircularProgressIndicator(
            modifier = Modifier.size(avatarSize * UploadIndicatorRatio),
            color = Palette.textOnColor,
            strokeWidth = UploadStrokeWidth,
        )
    }
}

/** The spinner's footprint inside its scrim circle, per avatar size. */
private val UploadIndicatorRatio = 0.45f
