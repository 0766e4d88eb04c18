package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.Lock
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.Play
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.domain.chat.StoryRef
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

// Story-javob kartasidagi kichik media ko'rinishi o'lchami.
private val StoryThumbSize = 36.dp

// Vertikal dekor chiziq kengligi.
private val ReplyBarWidth = 2.dp

/**
 * Compact strip for a story reply. onDark switches every colour to its variant for a dark
 * backdrop.
 */
@Composable
private fun StoryReplyStrip(ref: StoryRef, onDark: Boolean) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.xs))
            .background(if (onDark) Palette.primary700 else Palette.surfaceSunken)
            .padding(horizontal = Spacing.s2, vertical = Spacing.s1),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Dekor chiziq.
        Box(
            Modifier
                .width(ReplyBarWidth)
                .height(StoryThumbSize)
                .clip(RoundedCornerShape(Radius.full))
                .background(if (onDark) Palette.textOnColor else Palette.primary600),
        )
        // Copying to a local val lets the compiler treat mediaUrl as non-null in the image branch
        // below, which a property read of ref.mediaUrl may not allow.
        val mediaUrl = ref.mediaUrl
        // Expired wins over everything: an expired story shows only the notice even if its URL is
        // still set, and a null URL is treated the same way.
        if (ref.expired || mediaUrl == null) {
            Text(
                "Story muddati tugagan",
                color = if (onDark) Palette.primary200 else Palette.textMuted,
                style = AppType.caption,
            )
        } else if (ref.isVideo) {
            // Video uchun rasm o'rniga play belgisi ko'rsatiladi.
            Box(
                modifier = Modifier
                    .size(StoryThumbSize)
                    .clip(RoundedCornerShape(Radius.xs))
                    .background(if (onDark) Palette.primary600 else Palette.surfaceCard),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Lucide.Play,
                    contentDescription = "Video story",
                    modifier = Modifier.size(Sizing.iconSm),
                    tint = if (onDark) Palette.textOnColor else Palette.primary600,
                )
            }
        } else {
            AppAsyncImage(
                mediaUrl,
                "Story",
                Modifier.size(StoryThumbSize).clip(RoundedCornerShape(Radius.xs)),
            )
        }
        // The label is shown in all three branches, including the expired one.
        Text(
            "Story",
            color = if (onDark) Palette.textOnColor else Palette.primary600,
            style = AppType.caption.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

// Faqat o'qish rejimi haqida ogohlantirish: qulf belgisi va matn.
@Composable
private fun ReadOnlyNotice() {
    // Background is applied before navigationBarsPadding so the card colour also fills the area
    // behind the navigation bar, and the s4 padding is added on top of that inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.surfaceCard)
            .navigationBarsPadding()
            .padding(horizontal = Spacing.s4, vertical = Spacing.s4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.s2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Null description keeps screen readers on the text alone, since the lock is decorative.
        Icon(Lucide.Lock, null, modifier = Modifier.size(Sizing.iconSm), tint = Palette.textMuted)
        Text(
            "Bu guruhga faqat rahbariyat yozadi",
            color = Palette.textMuted,
            style = AppType.caption,
            textAlign = TextAlign.Center,
        )
    }
}
