/*
 * Draws a floating, fully rounded bottom navigation bar from a list of BottomNavItem values and
 * reports taps by item key. FloatingBottomNav compares each item's key with selectedKey and passes
 * the result to NavBarItem, which animates its padding and label whenever that flag changes. Items
 * with an avatarUrl go through NavBarAvatar, which loads the image with Coil and shows the item's
 * icon while loading or after an error. The caller owns selectedKey and must update it from
 * onSelect for the highlight to move.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Elevation
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Floating bottom navigation bar — a pill-shaped, fully-rounded surface
 * placed above the system navigation bar.
 *
 * Each item is either:
 *  - an expanded active item: pill background, icon or avatar plus a
 *    `textOnColor` label, or
 *  - a compact muted icon or avatar with no pill background.
 *
 * @param items ordered list of nav items.
 * @param selectedKey key of the currently-active item.
 * @param onSelect called with the item's key when the user taps an item.
 */
@Composable
fun FloatingBottomNav(
    items: List<BottomNavItem>,
    selectedKey: String,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Insets apply outside the bar. navigationBarsPadding first lifts it above the system bar,
    // then the side and bottom padding leave a gap so the bar appears to float.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = BarSidePadding)
            .padding(bottom = BarBottomMargin),
        contentAlignment = Alignment.TopStart,
    ) {
        // The shadow comes before the clip and uses clip = false, so it is drawn outside the pill
        // rather than cut away. The background comes after the clip, so it fills only the rounded
        // shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(BarHeight)
                .shadow(
                    elevation = Elevation.xl,
                    shape = RoundedCornerShape(Radius.full),
                    clip = false,
                    ambientColor = Palette.neutral950,
                    spotColor = Palette.neutral950,
                )
                .clip(RoundedCornerShape(Radius.full))
                .background(BarBackground)
                .padding(horizontal = Spacing.s2),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Selection is by key equality. If two items share a key, both show as selected and
            // tapping either reports the same key. If selectedKey matches no item, every item
            // stays compact.
            items.forEach { item ->
                NavBarItem(
                    item = item,
                    selected = item.key == selectedKey,
                    onClick = { onSelect(item.key) },
                )
            }
        }
    }
}

@Composable
private fun NavBarItem(
    item: BottomNavItem,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Remembered per item so the selectable keeps the same interaction source across
    // recompositions. With indication = null, no ripple is drawn on press.
    val interactionSource = remember { MutableInteractionSource() }
    // Padding animates between s4 when selected and s3 otherwise over Motion.normalMs, so the pill
    // widens in step with the label's expand animation.
    val horizontalPadding by animateDpAsState(
        targetValue = if (selected) Spacing.s4 else Spacing.s3,
        animationSpec = tween(Motion.normalMs),
        label = "navItemPadding",
    )
    // Unselected items get a transparent background, so only the active item shows a pill.
    val bg = if (selected) ActivePillBackground else Color.Transparent
    val hasAvatar = item.avatarUrl != null

    // selectable with Role.Tab lets accessibility services announce the item as a tab along with
    // its selected state. Padding is applied after selectable, so the tappable area includes it.
    Row(
        modifier = Modifier
            .height(PillHeight)
            .clip(RoundedCornerShape(Radius.full))
            .background(bg)
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = horizontalPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Any non-null avatarUrl takes the avatar path. The icon is then used only as the avatar's
        // fallback.
        if (hasAvatar) {
            NavBarAvatar(item = item, selected = selected)
        } else {
            Icon(
                imageVector = item.icon,
                contentDescription = item.label,
                modifier = Modifier.size(Sizing.iconLg),
                tint = if (selected) Palette.textOnColor else InactiveIconTint,
            )
        }

        // The label enters over Motion.normalMs but leaves over Motion.fastMs, so a deselected
        // item collapses faster than the newly selected one expands.
        AnimatedVisibility(
            visible = selected,
            enter = fadeIn(animationSpec = tween(Motion.normalMs)) +
                expandHorizontally(animationSpec = tween(Motion.normalMs)),
            exit = fadeOut(animationSpec = tween(Motion.fastMs)) +
                shrinkHorizontally(animationSpec = tween(Motion.fastMs)),
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spacer lives inside the animated content, so the gap appears and disappears
                // with the label and a compact item has no trailing space.
                Box(modifier = Modifier.width(Spacing.s2))
                // maxLines = 1 keeps the label on one line inside the fixed PillHeight instead of
                // wrapping.
                Text(
                    text = item.label,
                    style = AppType.button,
                    color = Palette.textOnColor,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Clips the avatar to an iconLg circle and adds a thin textOnColor ring when selected. The tint
 * computed here reaches only the fallback icon, since the loaded image is drawn untinted.
 */
@Composable
private fun NavBarAvatar(item: BottomNavItem, selected: Boolean) {
    val tint = if (selected) Palette.textOnColor else InactiveIconTint
    Box(
        modifier = Modifier
            .size(Sizing.iconLg)
            .clip(RoundedCornerShape(Radius.full))
            .let {
                // The border is added after the clip, so the ring follows the circle. Unselected
                // avatars keep the modifier chain unchanged.
                if (selected) it.border(
                    BorderStroke(AvatarRingWidth, Palette.textOnColor),
                    RoundedCornerShape(Radius.full),
                ) else it
            },
        contentAlignment = Alignment.Center,
    ) {
        // SubcomposeAsyncImage allows composable loading and error slots. Both slots show the
        // item's icon with the same tint a plain icon item would get.
        SubcomposeAsyncImage(
            model = item.avatarUrl,
            contentDescription = item.label,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(Radius.full)),
            loading = { NavBarAvatarFallback(item.icon, item.label, tint) },
            error = { NavBarAvatarFallback(item.icon, item.label, tint) },
        )
    }
}

/**
 * Sized to iconLg like the plain Icon in NavBarItem, so an item keeps the same footprint before
 * and after the image arrives.
 */
@Composable
private fun NavBarAvatarFallback(icon: ImageVector, label: String, tint: Color) {
    // The surrounding image announces item.label only once the avatar has loaded, so the fallback
    // carries it while loading and after an error.
    Icon(
        imageVector = icon,
        contentDescription = label,
        modifier = Modifier.size(Sizing.iconLg),
        tint = tint,
    )
}

/**
 * Because the bar centres its items vertically, a 64.dp bar around a 48.dp pill leaves 8.dp above
 * and below the active pill.
 */
private val BarHeight = 64.dp
private val PillHeight = 48.dp
private val BarSidePadding = Spacing.s4
private val BarBottomMargin = Spacing.s5
private val BarBackground = Palette.neutral950
private val ActivePillBackground = Color(0xFF2A2E38)
private val InactiveIconTint = Color(0xFF8A8F9C)
/**
 * The 1.5.dp ring is drawn within the iconLg circle, so it does not enlarge the avatar.
 */
private val AvatarRingWidth = 1.5.dp

/**
 * One bottom-bar entry. When [avatarUrl] is set, the avatar is shown in place of [icon], which
 * stays as its fallback.
 */
data class BottomNavItem(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val avatarUrl: String? = null,
)
