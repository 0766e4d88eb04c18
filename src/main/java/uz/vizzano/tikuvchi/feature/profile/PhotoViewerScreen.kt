/*
 * Shows profile photos full screen on black, with a swipeable pager, a top bar with a close
 * button, a page counter and a primary badge, and a bottom bar with set-primary and delete
 * actions. The caller owns all the data. Visibility follows startIndex and photos, the current
 * page is sent out through onPageChange, and the actions only report a page index back, leaving
 * any change to the list to the caller. ZoomableImage reports its zoom upward, which turns off
 * paging while a photo is zoomed. busy greys out the actions, and error is shown above them.
 */
package uz.vizzano.tikuvchi.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Star
import com.composables.icons.lucide.Trash2
import com.composables.icons.lucide.X

import uz.vizzano.tikuvchi.core.ui.components.ZoomableImage
import uz.vizzano.tikuvchi.domain.profile.ProfilePhoto
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Solid black fills the whole screen behind the pager, so photos smaller than the screen sit on
 * black.
 */
private val ViewerBackground = Color(0xFF000000)
/**
 * Semi-transparent black, so the buttons stay visible over both light and dark photos.
 */
private val ViewerScrim = Color(0x99000000)

/**
 * To'liq ekran suratlar ko'rgichi, varaqlash bilan. Always composed; it shows while [startIndex]
 * is set. The pager starts on [startIndex] each time it opens and reports every page it settles on
 * through [onPageChange]; the actions get the current page's index in [photos].
 */
@Composable
fun PhotoViewerScreen(
    photos: List<ProfilePhoto>,
    startIndex: Int?,
    onPageChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onSetPrimary: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    canEdit: Boolean,
    busy: Boolean,
    error: String?,
) {
    // Both conditions must hold, so removing the last photo hides the viewer even while startIndex
    // is still set.
    AnimatedVisibility(
        visible = startIndex != null && photos.isNotEmpty(),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The content leaves composition once hidden, so the pager is made afresh on every open.
        // While fading out after the last photo went, photos may be empty: lastIndex is then -1.
        val pagerState = rememberPagerState(
            initialPage = (startIndex ?: 0).coerceAtMost(photos.lastIndex).coerceAtLeast(0),
        ) { photos.size }
        // One flag covers the whole pager. It is set by whichever page's ZoomableImage last
        // reported a change, and it starts false again on every open because it is remembered
        // inside the visible content.
        var zoomed by remember { mutableStateOf(false) }
        // snapshotFlow emits the current page when it starts and then each new value, so the
        // caller also learns the first page. The effect is keyed only on pagerState, so it keeps
        // calling the onPageChange it captured at launch.
        LaunchedEffect(pagerState) {
            snapshotFlow { pagerState.currentPage }.collect { onPageChange(it) }
        }
        // The back handler is registered only while this content is composed, so back closes the
        // viewer while it is showing and is left alone once the viewer is gone.
        BackHandler(onBack = onDismiss)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ViewerBackground),
        ) {
            // A zoomed photo pans instead of paging.
            HorizontalPager(
                state = pagerState,
                userScrollEnabled = !zoomed,
                key = { photos.getOrNull(it)?.id ?: it },
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                ZoomableImage(
                    photos.getOrNull(page)?.url,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    onZoomChange = { zoomed = it },
                )
            }
            // currentPage is read during composition, so both bars update as the page changes.
            // getOrNull gives null when photos has shrunk below the current page, and the badge
            // and actions are then skipped.
            val page = pagerState.currentPage
            val photo = photos.getOrNull(page)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(Sizing.controlMdTouch)
                        .clip(CircleShape)
                        .background(ViewerScrim)
                        .clickable(onClick = onDismiss),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Lucide.X, "Yopish", modifier = Modifier.size(Sizing.iconLg), tint = Palette.textOnColor)
                }
                // The counter is one-based, for example page index 0 of three photos reads "1 /
                // 3".
                Text(
                    text = "${page + 1} / ${photos.size}",
                    style = AppType.label,
                    color = Palette.textOnColor,
                    modifier = Modifier.weight(1f).padding(horizontal = Spacing.s3),
                )
                // The safe call makes a missing photo count as not primary, so no badge is shown.
                if (photo?.isPrimary == true) {
                    Text(
                        text = "Asosiy",
                        color = Palette.textOnColor,
                        style = AppType.caption,
                        modifier = Modifier
                            .clip(RoundedCornerShape(Radius.pill))
                            .background(Palette.primary600)
                            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
                    )
                }
            }
            // The avatar-only entry is not a gallery photo, so it offers no actions.
            if (canEdit && photo != null && photo.id != AvatarOnlyPhotoId) {
                // The bottom bar is aligned to the bottom of the Box and inset above the
                // navigation bar, on top of the pager.
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(Spacing.s4),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The error is drawn only inside this bar, so it is not seen when canEdit is
                    // false or when the avatar-only entry is showing.
                    error?.let {
                        Text(
                            text = it,
                            color = Palette.textOnColor,
                            style = AppType.bodySmall,
                            modifier = Modifier
                                .clip(RoundedCornerShape(Radius.md))
                                .background(Palette.error600)
                                .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
                        )
                    }
                    Row(
                        modifier = Modifier.padding(top = Spacing.s3),
                        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                    ) {
                        // Set-primary is offered only for photos that are not already primary.
                        // Delete is offered for every editable photo.
                        if (!photo.isPrimary) {
                            ViewerAction(Lucide.Star, "Asosiy qilish", enabled = !busy) { onSetPrimary(page) }
                        }
                        // The index is the pager page at the moment of the click, which is the
                        // position in photos at that time.
                        ViewerAction(Lucide.Trash2, "O'chirish", enabled = !busy) { onDelete(page) }
                    }
                }
            }
        }
    }
}

/**
 * Draws one pill-shaped action on the scrim. When disabled, no clickable modifier is added at all,
 * so there is no ripple and no click.
 */
@Composable
private fun ViewerAction(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(ViewerScrim)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One tint is used for both the icon and the label, so a disabled action dims as a whole.
        val tint = if (enabled) Palette.textOnColor else Palette.textDisabled
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = tint)
        Text(text = label, color = tint, style = AppType.button)
    }
}
