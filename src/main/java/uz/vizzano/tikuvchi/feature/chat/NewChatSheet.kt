/*
 * Draws the modal bottom sheet for starting a new chat; it holds no state of its own and gets
 * everything from NewChatUiState, reporting user actions through callbacks. NewChatSheet shows a
 * title and a search field whose text goes back through onQueryChange, then picks one body: a
 * skeleton while loading, an error or empty message, or a lazy list of ContactRow items. Tapping a
 * row selects that contact, and tapping its avatar asks for the contact's profile.
 * ContactProfileScreen draws that profile over the list inside the same Box, and the sheet drops
 * its drag handle while a profile is set.
 */
package uz.vizzano.tikuvchi.feature.chat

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uz.vizzano.tikuvchi.core.format.formatPersonName
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.core.ui.components.AppBottomSheetDragHandle
import uz.vizzano.tikuvchi.core.ui.components.AppTextField
import uz.vizzano.tikuvchi.core.ui.components.ShimmerBox
import uz.vizzano.tikuvchi.domain.chat.ChatContact
import uz.vizzano.tikuvchi.domain.chat.ContactProfile
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Spacing

/**
 * Number of placeholder rows ContactSkeleton draws while contacts are loading.
 */
private const val SkeletonCount = 6

/**
 * Shared by ContactRow and ContactSkeleton so placeholder avatars match real ones and the layout
 * does not jump when loading ends.
 */
private val ContactAvatarSize = 44.dp

/**
 * Yangi suhbat bottom-sheeti. Bu Composable **state'siz**, holat
 * [NewChatUiState]'dan keladi.
 *
 * - [state.isVisible] false bo'lsa hech narsa chizilmaydi.
 * - Qidiruv maydoni + xodimlar ro'yxati / skeleton / bo'sh / xato.
 * - Profil [ContactProfileScreen] orqali ro'yxat ustida ko'rsatiladi.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewChatSheet(
    state: NewChatUiState,
    onQueryChange: (String) -> Unit,
    onContactSelect: (ChatContact) -> Unit,
    onContactProfile: (ChatContact) -> Unit,
    onProfileDismiss: () -> Unit,
    onProfileMessage: (ContactProfile) -> Unit,
    onDismiss: () -> Unit,
) {
    // Returning here takes the whole sheet out of composition, so the remembered sheetState is
    // dropped too and each reopening starts from a fresh state.
    if (!state.isVisible) return

    // Profil ochiq bo'lganda drag-handle yashirinadi.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // skipPartiallyExpanded = true means the sheet has only the fully expanded position, with no
    // half-height stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Palette.surfaceCard,
        dragHandle = if (state.profile == null) {
            { AppBottomSheetDragHandle() }
        } else {
            // Passing null removes the handle slot entirely; it comes back as soon as profile
            // returns to null.
            null
        },
    ) {
        // Profil ochilganda ham yangi suhbat ro'yxati orqada turadi.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The list column is the first child of the Box, so ContactProfileScreen, composed
            // after it, is drawn on top of it.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Yangi suhbat",
                    style = AppType.h2Mobile,
                    color = Palette.textStrong,
                    modifier = Modifier.padding(horizontal = Spacing.s4),
                )
                Spacer(Modifier.height(Spacing.s3))

                AppTextField(
                    value = state.query,
                    onValueChange = onQueryChange,
                    placeholder = "Xodim ismini yozing",
                    modifier = Modifier.padding(horizontal = Spacing.s4),
                )
                Spacer(Modifier.height(Spacing.s3))

                // Branch order sets priority: isLoading wins over error, and error wins over the
                // list, so a non-empty contacts list is not shown while loading or while error is
                // set.
                when {
                    state.isLoading -> ContactSkeleton()
                    state.error != null -> SheetMessage(state.error)
                    // A blank query, including one made only of spaces, gives the generic text;
                    // otherwise the typed query is echoed in quotes, e.g. "Ali" shows that nobody
                    // matched "Ali".
                    state.contacts.isEmpty() ->
                        SheetMessage(
                            if (state.query.isBlank()) {
                                "Xodimlar topilmadi"
                            } else {
                                "\"${state.query}\" bo'yicha hech kim topilmadi"
                            }
                        )
                    else -> LazyColumn(
                        contentPadding = PaddingValues(bottom = Spacing.s8),
                    ) {
                        // Keying by employeeId keeps row identity stable as the list is refiltered
                        // by the query; LazyColumn keys must be unique, so duplicate employeeIds
                        // in contacts would crash.
                        items(state.contacts, key = { it.employeeId }) { contact ->
                            ContactRow(
                                contact = contact,
                                onClick = { onContactSelect(contact) },
                                onAvatarClick = { onContactProfile(contact) },
                            )
                        }
                    }
                }
            }

            // Always composed with a possibly null profile, so whether anything appears over the
            // list is decided inside ContactProfileScreen.
            ContactProfileScreen(
                profile = state.profile,
                onDismiss = onProfileDismiss,
                onMessageClick = onProfileMessage,
                insetTop = false,
            )
        }
    }
}

@Composable
private fun ContactRow(
    contact: ChatContact,
    onClick: () -> Unit,
    onAvatarClick: () -> Unit,
) {
    // A contact without userId is shown with disabled text colour and its row tap is turned off,
    // but the avatar's own clickable has no enabled flag, so the profile can still be opened.
    val enabled = contact.userId != null
    Row(
        Modifier
            .fillMaxWidth()
            // Avatar tashqarisidagi qism — yangi suhbat ochadi (faqat userId bor bo'lsa).
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Spacing.s4, vertical = Spacing.s3),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Avatar — bosish xodim profilini ochadi.
        Box(
            Modifier
                .size(ContactAvatarSize)
                .clip(CircleShape)
                .background(Palette.surfaceSunken)
                .clickable(onClick = onAvatarClick),
            contentAlignment = Alignment.Center,
        ) {
            // With a URL the image is cropped to fill the circular box; without one, the name's
            // first letter is shown instead.
            if (contact.avatarUrl != null) {
                AppAsyncImage(
                    contentDescription = null,
                    url = contact.avatarUrl,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // take(1) on an empty name yields an empty string, leaving only the sunken
                // background circle.
                Text(
                    contact.name.take(1).uppercase(),
                    style = AppType.h3,
                    color = Palette.textSecondary,
                )
            }
        }
        // weight(1f) gives the text column all width left after the avatar, which is what lets
        // long names end in an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(
                text = contact.name.formatPersonName(),
                style = AppType.body.copy(fontWeight = FontWeight.Medium),
                color = if (enabled) Palette.textStrong else Palette.textDisabled,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle prefers position and falls back to department; when both are null no
            // second line is drawn.
            val sub = contact.position ?: contact.department
            if (sub != null) {
                Text(
                    sub,
                    style = AppType.caption,
                    color = Palette.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun ContactSkeleton() {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.s4)) {
        // Each placeholder row repeats ContactRow's padding and spacing so the shimmer lines up
        // with the real list.
        repeat(SkeletonCount) {
            Row(
                Modifier.padding(horizontal = Spacing.s4),
                horizontalArrangement = Arrangement.spacedBy(Spacing.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShimmerBox(Modifier.size(ContactAvatarSize), ContactAvatarSize, ContactAvatarSize)
                Column(Modifier.weight(1f)) {
                    // Bars at half and at three-tenths of the column width stand in for the name
                    // line and the subtitle line.
                    ShimmerBox(Modifier.fillMaxWidth(0.5f), 15.dp)
                    Spacer(Modifier.height(Spacing.s2))
                    ShimmerBox(Modifier.fillMaxWidth(0.3f), 12.dp)
                }
            }
        }
    }
}

@Composable
private fun SheetMessage(text: String) {
    // Used for both the error text and the empty-result text; it fills the width with large
    // padding and centres the message.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(Spacing.s8),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = AppType.bodySmall,
            color = Palette.textMuted,
            textAlign = TextAlign.Center,
        )
    }
}
