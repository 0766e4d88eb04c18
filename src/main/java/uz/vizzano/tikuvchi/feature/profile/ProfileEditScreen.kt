/*
 * Renders a full-screen profile editing panel that slides in from the right. It holds a fixed
 * three-column grid of profile photos with an add tile, followed by read-only profile details. The
 * caller supplies the photo list, the busy flag and the error text, and every change goes back out
 * through callbacks. The photo callbacks take the photo's index in the list that was passed in.
 * The only local state is the selected photo id: tapping a tile selects it and reveals its
 * actions. While busy is true, the add tile and the tile actions ignore taps.
 */
package uz.vizzano.tikuvchi.feature.profile

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.BriefcaseBusiness
import com.composables.icons.lucide.Building2
import com.composables.icons.lucide.IdCard
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Phone
import com.composables.icons.lucide.Plus
import com.composables.icons.lucide.Star
import com.composables.icons.lucide.Trash2

import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.domain.profile.Profile
import uz.vizzano.tikuvchi.domain.profile.ProfilePhoto
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * The grid's fixed cell count and the span of the header and info items both use this value, so
 * those two items always fill a whole row.
 */
private const val PhotoColumns: Int = 3

/**
 * Profile photo manager with read-only profile info rows, sliding in
 * horizontally. [profile] is held across the exit animation so the content
 * stays visible while it slides out.
 */
@Composable
fun ProfileEditScreen(
    profile: Profile?,
    visible: Boolean,
    photos: List<ProfilePhoto>,
    busy: Boolean,
    error: String?,
    onAddPhoto: () -> Unit,
    onSetPrimary: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keeps the last non-null profile, so the exit slide still has content to draw after the
    // caller clears the profile. Nothing here sets the held value back to null.
    val heldProfile = remember { mutableStateOf(profile) }
    // The new profile is written during composition rather than in an effect, so it is used in the
    // same frame it arrives.
    if (profile != null) heldProfile.value = profile
    // The panel shows only when it is requested and a profile has arrived at least once; visible
    // true with no profile yet shows nothing. Both transitions offset by the full width ({ it }),
    // so the panel enters from the right edge and leaves the same way.
    AnimatedVisibility(
        visible = visible && heldProfile.value != null,
        enter = slideInHorizontally(animationSpec = tween(Motion.normalMs)) { it },
        exit = slideOutHorizontally(animationSpec = tween(Motion.normalMs)) { it },
        modifier = modifier,
    ) {
        // Visibility already requires a held profile, so this let only narrows the type for
        // EditContent.
        heldProfile.value?.let { shown ->
            EditContent(shown, photos, busy, error, onAddPhoto, onSetPrimary, onDelete, onDismiss)
        }
    }
}

@Composable
private fun EditContent(
    profile: Profile,
    photos: List<ProfilePhoto>,
    busy: Boolean,
    error: String?,
    onAddPhoto: () -> Unit,
    onSetPrimary: (Int) -> Unit,
    onDelete: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    // While this content is composed, system back calls the same onDismiss as the top-bar arrow.
    BackHandler(onBack = onDismiss)
    // Selection is stored as a photo id, not a position, so it stays on the photo the user tapped
    // when the list reorders, and selects nothing once that photo is deleted.
    val selectedId = remember { mutableStateOf<Int?>(null) }
    // The status-bar inset is applied after the background, so the app surface colour also fills
    // the area behind the status bar.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(Palette.surfaceApp)
                .statusBarsPadding(),
    ) {
        EditTopBar(onBack = onDismiss)

        // Grid order is: full-width header, one tile per photo, the add tile, then the full-width
        // info section. With 4 photos the tiles fill a row of 3 plus one cell. The add tile takes
        // the next cell, and the info section starts a new row because it spans all columns.
        LazyVerticalGrid(
            columns = GridCells.Fixed(PhotoColumns),
            contentPadding = PaddingValues(Spacing.s4),
            verticalArrangement = Arrangement.spacedBy(Spacing.s2),
            horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        ) {
            item(span = { GridItemSpan(PhotoColumns) }) {
                Column {
                    Text(text = "Rasmlar", color = Palette.textMuted, style = AppType.label)
                    Text(
                        text = "Asosiy rasm profilingizda va chatlarda ko'rinadi",
                        color = Palette.textMuted,
                        style = AppType.caption,
                    )
                    // The error line appears only when error is non-null, between the caption and
                    // the first photo row.
                    if (error != null) {
                        Spacer(Modifier.height(Spacing.s2))
                        Text(text = error, color = Palette.errorTextOnWhite, style = AppType.bodySmall)
                    }
                    Spacer(Modifier.height(Spacing.s3))
                }
            }

            // Tiles are keyed by photo id, so each tile's item state follows its photo when the
            // list reorders. Ids must be unique, because a lazy grid rejects duplicate keys. The
            // index comes from indexOf on the current list, which returns the first equal element.
            // For example, with photos [A, B, C], deleting C calls onDelete(2).
            items(photos, key = { it.id }) { photo ->
                val index = photos.indexOf(photo)
                PhotoTile(
                    photo = photo,
                    selected = selectedId.value == photo.id,
                    busy = busy,
                    onClick = { selectedId.value = photo.id },
                    onSetPrimary = { onSetPrimary(index) },
                    onDelete = { onDelete(index) },
                )
            }
            // The string key cannot equal any photo key, since photo keys are Int ids. The tile is
            // disabled while busy.
            item(key = "add") {
                AddPhotoTile(enabled = !busy, onClick = onAddPhoto)
            }

            // This section shows profile data only; nothing in it can be edited here.
            item(span = { GridItemSpan(PhotoColumns) }) {
                Column {
                    Spacer(Modifier.height(Spacing.s5))
                    Text(text = "Ma'lumotlar", color = Palette.textMuted, style = AppType.label)
                    Spacer(Modifier.height(Spacing.s1))
                    Text(
                        text = "O'zgartirish uchun kadrlar bo'limiga murojaat qiling",
                        color = Palette.textMuted, style = AppType.caption,
                    )
                    Spacer(Modifier.height(Spacing.s3))
                    // The username row always appears. The position, department and phone rows are
                    // skipped when their value is null, and the rows that remain keep this order.
                    InfoRow(Lucide.IdCard, "Tabel raqami", profile.username)
                    profile.position?.let { InfoRow(Lucide.BriefcaseBusiness, "Lavozim", it) }
                    profile.department?.let { InfoRow(Lucide.Building2, "Bo'lim", it) }
                    profile.phone?.let { InfoRow(Lucide.Phone, "Telefon", it) }
                }
            }
        }
    }
}

/**
 * Top bar with a back arrow and a title. The arrow does the same thing as system back.
 */
@Composable
private fun EditTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.s3, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clipping comes before clickable, so the touch feedback stays inside the circle. The box
        // uses the control touch size while the icon inside is smaller.
        Box(
            modifier =
                Modifier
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
        Text(text = "Tahrirlash", color = Palette.textStrong, style = AppType.h3Mobile)
    }
}

/**
 * A square tile (aspectRatio 1f) drawn in layers: the image, then the primary badge, then the
 * action overlay on top. The clip comes before the background and the click, so both stay within
 * the rounded corners.
 */
@Composable
fun PhotoTile(
    photo: ProfilePhoto,
    selected: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
    onSetPrimary: () -> Unit,
    onDelete: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(Radius.lg))
                .background(Palette.surfaceSunken)
                .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the square whatever the photo's aspect ratio, trimming the edges that do not
        // fit.
        AppAsyncImage(
            url = photo.url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // The badge is drawn only for the primary photo. It sits in the top-start corner, inset by
        // one spacing step.
        if (photo.isPrimary) {
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(Spacing.s1)
                        .clip(RoundedCornerShape(Radius.pill))
                        .background(Palette.primary600)
                        .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(text = "Asosiy", color = Palette.textOnColor, style = AppType.caption)
            }
        }

        // The action overlay appears only on the tile whose photo is selected.
        if (selected) {
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(Palette.overlay)
                        .padding(Spacing.s2),
                verticalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The set-primary action is hidden on the primary photo, so a selected primary
                // photo offers only delete.
                if (!photo.isPrimary) {
                    TileAction(Lucide.Star, "Asosiy", enabled = !busy, onClick = onSetPrimary)
                }
                TileAction(Lucide.Trash2, "O'chirish", enabled = !busy, onClick = onDelete)
            }
        }
    }
}

/**
 * A pill-shaped action chip. Clicks are attached only when enabled, and the padding is applied
 * after clickable, so the padded area responds too. Its colours stay the same when disabled.
 */
@Composable
private fun TileAction(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier =
            Modifier
                .clip(RoundedCornerShape(Radius.pill))
                .background(Palette.surfaceCard)
                .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textPrimary)
        Text(text = label, color = Palette.textPrimary, style = AppType.caption, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}

/**
 * The click modifier is left out entirely when disabled, and the icon tint changes to the disabled
 * colour so the tile looks inactive.
 */
@Composable
private fun AddPhotoTile(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(Radius.lg))
                .background(Palette.surfaceSunken)
                .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Lucide.Plus,
            contentDescription = "Rasm qo'shish",
            modifier = Modifier.size(Sizing.iconLg),
            tint = if (enabled) Palette.textMuted else Palette.textDisabled,
        )
    }
}

/**
 * Shows the label above the value, with an icon on the leading side.
 */
@Composable
private fun InfoRow(
    icon: ImageVector,
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.s2),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(Sizing.iconMd), tint = Palette.textMuted)
        // weight(1f) gives the text column all the width the icon leaves in the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, color = Palette.textMuted, style = AppType.caption)
            Text(text = value, color = Palette.textPrimary, style = AppType.body)
        }
    }
}
