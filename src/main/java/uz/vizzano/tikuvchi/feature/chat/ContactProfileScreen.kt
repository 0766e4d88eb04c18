/*
 * Shows a full-screen contact profile that slides in from the right when a non-null profile
 * arrives and slides back out when it becomes null. The last non-null profile is kept so the exit
 * animation still has content to draw. Inside, a header with a back arrow and an optional overflow
 * menu sits above a scrolling body with the avatar, the name, the optional position and department
 * rows and an optional message button. A zoomable photo overlay is drawn on top. State local to
 * the content ties these together: one flag drives the photo overlay and the back handler, and
 * another is raised from the menu and opens a confirmation dialog that calls onBlockToggle only on
 * confirm. The caller's isBlocked value switches every label, icon and color between the block and
 * unblock wording.
 */
package uz.vizzano.tikuvchi.feature.chat

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.BriefcaseBusiness
import com.composables.icons.lucide.Building2
import com.composables.icons.lucide.EllipsisVertical
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.User
import com.composables.icons.lucide.UserCheck
import com.composables.icons.lucide.UserX
import com.composables.icons.lucide.X

import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.PrimaryButton
import uz.vizzano.tikuvchi.core.ui.components.SecondaryButton
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.core.ui.components.ZoomableImage
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Motion
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Fraction of the value column's width used by the loading shimmer, so 0.5f makes the bar half as
 * wide as the text area.
 */
private const val ValueShimmerWidth = 0.5f
/**
 * Popup offsets relative to the overflow button's box: 48dp pushes the menu below the button, and
 * the negative x pulls it 8dp in from the right edge.
 */
private val MenuOffsetY = 48.dp
private val MenuOffsetX = (-8).dp
private val MenuMinWidth = 200.dp
private val ValueShimmerHeight = 14.dp
private val ValueShimmerTopGap = 3.dp
private val AvatarSize = 128.dp
/**
 * Opaque black behind the zoomed photo. The scrim below is the same black with alpha 0x99, so the
 * close button stays visible over any image.
 */
private val PhotoBackground = Color(0xFF000000)
private val PhotoScrim = Color(0x99000000)

/**
 * Xodim kontakt profili.
 *
 * [insetTop]: true bo'lsa status-bar uchun yuqori padding qo'shiladi.
 */
@Composable
fun ContactProfileScreen(
    profile: ContactProfile?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    /** "Xabar yozish" tugmasi bosilganda chaqiriladi. */
    onMessageClick: ((ContactProfile) -> Unit)? = null,
    /** Top status-bar inset (default true). */
    insetTop: Boolean = true,
    /** Yuklanish — Lavozim/Bo'lim qiymatlari o'rnida shimmer. */
    isLoading: Boolean = false,
    /** Joriy foydalanuvchi shu xodimni bloklaganmi — menu yorliq/rangini aniqlaydi. */
    isBlocked: Boolean = false,
    /** Bloklash/blokdan chiqarish amali — `⋮` menyu + tasdiq dialog ishga tushiradi. */
    onBlockToggle: ((ContactProfile) -> Unit)? = null,
) {
    /** Dismiss animatsiyasi davomida oxirgi profil saqlanadi. */
    var lastProfile by remember { mutableStateOf(profile) }
    // Runs during composition and only ever copies a non-null value, so lastProfile is never
    // cleared. When the caller passes null, the previous profile keeps rendering while the
    // slide-out runs.
    if (profile != null) lastProfile = profile

    // The `{ it }` offset lambdas use the full content width, so the screen enters from and exits
    // past the right edge.
    AnimatedVisibility(
        visible = profile != null,
        modifier = modifier,
        enter = slideInHorizontally(animationSpec = tween(Motion.normalMs)) { it },
        exit = slideOutHorizontally(animationSpec = tween(Motion.normalMs)) { it },
    ) {
        // lastProfile is null only if no non-null profile has arrived yet. In that case visible is
        // false as well and nothing is drawn.
        lastProfile?.let { p ->
            ContactProfileContent(
                profile = p,
                onDismiss = onDismiss,
                onMessageClick = onMessageClick,
                insetTop = insetTop,
                isLoading = isLoading,
                isBlocked = isBlocked,
                onBlockToggle = onBlockToggle,
            )
        }
    }
}

/**
 * Owns the photo and block-dialog flags. They are remembered inside the AnimatedVisibility
 * content, so they are discarded once the exit animation finishes, and the screen reopens with
 * both closed.
 */
@Composable
private fun ContactProfileContent(
    profile: ContactProfile,
    onDismiss: () -> Unit,
    onMessageClick: ((ContactProfile) -> Unit)?,
    insetTop: Boolean,
    isLoading: Boolean,
    isBlocked: Boolean,
    onBlockToggle: ((ContactProfile) -> Unit)?,
) {
    // Orqaga: rasm ochiq bo'lsa avval u yopiladi, aks holda profil yopiladi.
    var showPhoto by remember { mutableStateOf(false) }
    // The handler is registered while this content is composed, including during the exit
    // animation. Back presses are consumed here in two steps: the first closes an open photo, and
    // only a later one dismisses the profile.
    BackHandler {
        if (showPhoto) showPhoto = false else onDismiss()
    }

    // Bloklash/blokdan chiqarish tasdiq dialogi.
    var showBlockDialog by remember { mutableStateOf(false) }
    // Checking onBlockToggle again lets the lambda below call it without a null check. The flag
    // can only be set through the header menu, which exists only when the callback is non-null.
    if (showBlockDialog && onBlockToggle != null) {
        // onConfirm lowers the flag before calling the toggle, so the dialog closes whatever the
        // callback then does. The wording follows isBlocked as it is when the dialog is composed.
        BlockConfirmDialog(
            name = profile.name,
            isBlocked = isBlocked,
            onDismiss = { showBlockDialog = false },
            onConfirm = {
                showBlockDialog = false
                onBlockToggle(profile)
            },
        )
    }

    // Children of this Box stack in order, so PhotoOverlay, declared last, covers the header and
    // body.
    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surfaceApp)
                .then(if (insetTop) Modifier.statusBarsPadding() else Modifier),
        ) {
            // Passing null when there is no onBlockToggle makes ProfileHeader omit the ⋮ button
            // and menu entirely, rather than showing a dead menu.
            ProfileHeader(
                onBack = onDismiss,
                isBlocked = isBlocked,
                onBlockClick = onBlockToggle?.let { { showBlockDialog = true } },
            )

            // navigationBarsPadding sits inside the scroll modifier, so the bottom inset is part
            // of the scrolled content and the last spacer can scroll clear of the navigation bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    // Edge-to-edge: kontent navigatsiya paneli ostida qolmasin.
                    .navigationBarsPadding()
                    .padding(horizontal = Spacing.s4),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(Spacing.s6))

                // Avatar (real rasm bo'lsa tap — full-screen zoomable overlay).
                ProfileAvatar(
                    imageUrl = profile.avatarUrl,
                    onClick = if (profile.avatarUrl != null) {
                        { showPhoto = true }
                    } else {
                        null
                    },
                )

                Spacer(modifier = Modifier.height(Spacing.s4))

                // Ism — markazda, ko'pi bilan 3 qator.
                Text(
                    text = profile.name,
                    style = AppType.h2,
                    color = Palette.textPrimary,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(Spacing.s6))

                // Ma'lumot qatorlari — loading yoki real qiymat bo'lsa ko'rinadi;
                // ikkalasi bo'lmasa — qator butunlay yo'qoladi.
                if (isLoading || profile.position != null) {
                    InfoRow(icon = Lucide.BriefcaseBusiness, label = "Lavozim", value = profile.position)
                }
                if (isLoading || profile.department != null) {
                    InfoRow(icon = Lucide.Building2, label = "Bo'lim", value = profile.department)
                }

                // "Xabar yozish" tugmasi — `canMessage` bayrog'iga bog'liq.
                if (onMessageClick != null && profile.canMessage) {
                    Spacer(modifier = Modifier.height(Spacing.s6))
                    PrimaryButton(
                        text = "Xabar yozish",
                        onClick = { onMessageClick(profile) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                Spacer(modifier = Modifier.height(Spacing.s6))
            }
        }

        // Zoomable avatar overlay.
        PhotoOverlay(
            imageUrl = profile.avatarUrl,
            visible = showPhoto,
            onDismiss = { showPhoto = false },
        )
    }
}

/**
 * Profil sarlavhasi — orqaga ← + sarlavha + `⋮` bloklash menyusi.
 *
 * `controlMdTouch` tap-target; menyu `borderDefault` border + `radiusLg` kartochka.
 */
@Composable
private fun ProfileHeader(
    onBack: () -> Unit,
    isBlocked: Boolean,
    onBlockClick: (() -> Unit)?,
) {
    // Menu open state is local to the header. Choosing the item closes the menu first and then
    // calls onBlockClick, which opens the dialog, so the popup and the dialog are never shown
    // together.
    var showMenu by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    ) {
        // The back tap target is controlMdTouch, larger than the icon drawn inside it. The circle
        // clip keeps the ripple round.
        Box(
            modifier = Modifier
                .size(Sizing.controlMdTouch)
                .clip(CircleShape)
                .clickable { onBack() },
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Lucide.ArrowLeft,
                contentDescription = "Orqaga",
                tint = Palette.textStrong,
                modifier = Modifier.size(Sizing.iconMd),
            )
        }
        // weight(1f) takes all leftover width, pushing the ⋮ button to the row's end.
        Text(
            text = "Profil",
            style = AppType.h3,
            color = Palette.textPrimary,
            modifier = Modifier.weight(1f),
        )
        if (onBlockClick != null) {
            // This wrapper is the Popup's parent, so the TopEnd alignment and offsets are measured
            // from the ⋮ button's bounds, not the whole header.
            Box {
                Box(
                    modifier = Modifier
                        .size(Sizing.controlMdTouch)
                        .clip(CircleShape)
                        .clickable { showMenu = true },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Lucide.EllipsisVertical,
                        contentDescription = "Amallar",
                        tint = Palette.textStrong,
                        modifier = Modifier.size(Sizing.iconMd),
                    )
                }
                ProfileActionsMenu(
                    expanded = showMenu,
                    isBlocked = isBlocked,
                    onDismiss = { showMenu = false },
                    onBlockClick = {
                        showMenu = false
                        onBlockClick()
                    },
                )
            }
        }
    }
}

/**
 * "⋮" menyu panel'i — `Popup` ichida, sarlavhaning o'ng yuqori burchagiga bog'langan.
 */
@Composable
private fun ProfileActionsMenu(
    expanded: Boolean,
    isBlocked: Boolean,
    onDismiss: () -> Unit,
    onBlockClick: () -> Unit,
) {
    // When collapsed the Popup leaves composition at once, so the menu has no exit animation.
    if (!expanded) return
    val density = LocalDensity.current
    // focusable = true lets the popup take focus. Taps outside it and the back key then reach
    // onDismissRequest instead of the screen underneath.
    Popup(
        alignment = Alignment.TopEnd,
        offset = IntOffset(
            x = with(density) { MenuOffsetX.roundToPx() },
            y = with(density) { MenuOffsetY.roundToPx() },
        ),
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true),
    ) {
        // IntrinsicSize.Max sizes the panel to its widest item, and widthIn raises that to at
        // least 200dp for short labels.
        Column(
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .widthIn(min = MenuMinWidth)
                .clip(RoundedCornerShape(Radius.lg))
                .background(Palette.surfaceCard)
                .border(BorderStroke(Sizing.borderWidth, Palette.borderDefault), RoundedCornerShape(Radius.lg))
                .padding(vertical = Spacing.s2),
        ) {
            // The only item. When already blocked it reads as unblock with a neutral color;
            // otherwise it uses the error color for the blocking action.
            MenuItem(
                text = if (isBlocked) "Blokdan chiqarish" else "Xodimni bloklash",
                icon = if (isBlocked) Lucide.UserCheck else Lucide.UserX,
                tint = if (isBlocked) Palette.textStrong else Palette.error600,
                onClick = onBlockClick,
            )
        }
    }
}

@Composable
private fun MenuItem(
    text: String,
    icon: ImageVector,
    tint: Color,
    onClick: () -> Unit,
) {
    // The whole padded row is the click target, not only the text. The icon has no description
    // because the text next to it carries the meaning.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        Icon(imageVector = icon, contentDescription = null, tint = tint, modifier = Modifier.size(Sizing.iconMd))
        Text(text = text, style = AppType.body, color = tint)
    }
}

/** Bloklash/unblock tasdiq dialogi. */
@Composable
private fun BlockConfirmDialog(
    name: String,
    isBlocked: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Tapping outside or pressing back calls onDismiss, the same path as the cancel button, so the
    // toggle runs only through the confirm button.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(Radius.xxl))
                .background(Palette.surfaceCard)
                .padding(Spacing.s5),
        ) {
            Text(
                text = if (isBlocked) "Blokdan chiqarilsinmi?" else "Xodim bloklansinmi?",
                style = AppType.h3Mobile,
                color = Palette.textStrong,
            )
            Spacer(Modifier.height(Spacing.s2))
            // The name goes through formatPersonName in both messages, while the unblocked case
            // also explains that groups are unaffected and the contact is not notified.
            Text(
                text = if (isBlocked) {
                    "${name.formatPersonName()} bilan yana yozishishingiz mumkin bo'ladi."
                } else {
                    "${name.formatPersonName()} bilan shaxsiy chatda yozisholmaysiz va bir-biringizning storyingizni ko'rmaysiz. Guruhlarga ta'sir qilmaydi. Xodimga bu haqda xabar berilmaydi."
                },
                style = AppType.body,
                color = Palette.textMuted,
            )
            Spacer(Modifier.height(Spacing.s5))
            // Both buttons get weight(1f), so they split the width equally whatever their label
            // lengths. Top alignment keeps them level if one label wraps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
            ) {
                SecondaryButton("Bekor qilish", onClick = onDismiss, modifier = Modifier.weight(1f))
                PrimaryButton(
                    text = if (isBlocked) "Chiqarish" else "Bloklash",
                    onClick = onConfirm,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** To'liq ekran zoomable avatar. */
@Composable
private fun PhotoOverlay(
    imageUrl: String?,
    visible: Boolean,
    onDismiss: () -> Unit,
) {
    // Fades the full-screen image in and out. Dismissal happens either by tapping the image or
    // through the close button.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(PhotoBackground),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image fills the overlay, and a tap on it calls onDismiss. The close button
            // declared after it sits on top in the top-start corner.
            ZoomableImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onClick = onDismiss,
            )
            // Yopish tugmasi.
            Box(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(Spacing.s3)
                    .size(Sizing.controlMdTouch)
                    .clip(CircleShape)
                    .background(PhotoScrim)
                    .clickable { onDismiss() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Lucide.X,
                    contentDescription = "Yopish",
                    tint = Palette.textOnColor,
                    modifier = Modifier.size(Sizing.iconMd),
                )
            }
        }
    }
}

@Composable
private fun ProfileAvatar(
    imageUrl: String?,
    onClick: (() -> Unit)?,
) {
    // The sunken background shows behind the placeholder icon and while the remote image is
    // loading. Clickability is added only when a handler is given.
    Box(
        modifier = Modifier
            .size(AvatarSize)
            .clip(CircleShape)
            .background(Palette.surfaceSunken)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        if (imageUrl != null) {
            // Crop fills the whole 128dp circle, trimming any non-square image instead of
            // letterboxing it.
            AppAsyncImage(
                url = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(
                imageVector = Lucide.User,
                contentDescription = null,
                tint = Palette.textMuted,
                modifier = Modifier.size(Sizing.iconLg),
            )
        }
    }
}

/**
 * Ma'lumot qatori.
 *
 * [value] null bo'lsa qiymat o'rnida 1-qator shimmer ko'rsatiladi.
 */
@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String?) {
    // The rounded card background is applied before the padding, so the padding sits inside the
    // card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard, RoundedCornerShape(Radius.lg))
            .padding(Spacing.s4),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
    ) {
        Icon(imageVector = icon, contentDescription = null, tint = Palette.textMuted, modifier = Modifier.size(Sizing.iconMd))
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, style = AppType.caption, color = Palette.textMuted)
            // A null value always shows a shimmer, whether or not the screen is loading. Callers
            // hide the row themselves when they have neither data nor a loading state.
            if (value != null) {
                Text(text = value, style = AppType.body, color = Palette.textPrimary)
            } else {
                // Equal 3dp gaps above and below the 14dp bar give the loading state a fixed
                // height, in place of the single text line.
                Spacer(modifier = Modifier.height(ValueShimmerTopGap))
                ShimmerBox(
                    modifier = Modifier.fillMaxWidth(ValueShimmerWidth),
                    height = ValueShimmerHeight,
                )
                Spacer(modifier = Modifier.height(ValueShimmerTopGap))
            }
        }
    }
    // This spacer is emitted after the Row into the caller's Column, so every row, including the
    // last, is followed by a Spacing.s2 gap.
    Spacer(modifier = Modifier.height(Spacing.s2))
}
