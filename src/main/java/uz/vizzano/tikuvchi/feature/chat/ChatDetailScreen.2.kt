package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.composables.icons.lucide.ArrowLeft
import com.composables.icons.lucide.Lucide
import com.composables.icons.lucide.ShieldQuestionMark
import com.composables.icons.lucide.Users
import uz.vizzano.tikuvchi.core.ui.components.AppAsyncImage
import uz.vizzano.tikuvchi.domain.chat.ChatKind
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Sizing
import uz.vizzano.tikuvchi.ui.theme.Spacing

private val HeaderAvatarSize = 38.dp

// Header composable of the chat detail screen:
// a back button, the avatar, and the title with its subtitle or typing line.
@Composable
private fun ChatDetailHeader(
  title: String,
  subtitle: String?,
  typing: String?,
  avatarUrl: String?,
  kind: ChatKind,
  onBack: () -> Unit,
  onProfileClick: (() -> Unit)? = null
) {
  Row(
    Modifier
      .fillMaxWidth()
      .background(Palette.surfaceCard)
      .padding(horizontal = Spacing.s3, vertical = Spacing.s2),
    horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The clip comes before clickable so the press ripple stays inside the circle.
    Box(
      Modifier
        .size(Sizing.controlMdTouch)
        .clip(CircleShape)
        .clickable(onClick = onBack),
      contentAlignment = Alignment.Center
    ) {
      Icon(
        imageVector = Lucide.ArrowLeft,
        contentDescription = "Orqaga",
        modifier = Modifier.size(Sizing.iconMd),
        tint = Palette.textStrong
      )
    }
    // The title area is clickable only when [onProfileClick] is given.
    val headerClickModifier =
      if (onProfileClick != null) {
        // Passing null for both the interaction source and the indication makes the title area
        // respond to taps without a ripple or pressed state.
        Modifier.clickable(interactionSource = null, indication = null, onClick = onProfileClick)
      } else {
        Modifier
      }
    Row(
      modifier =
      Modifier
        .weight(1f)
        .then(headerClickModifier)
        .padding(vertical = Spacing.s1),
      horizontalArrangement = Arrangement.spacedBy(Spacing.s2),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Per-kind avatar: photo if [avatarUrl] resolved, otherwise a glyph
      // tinted to the kind (person initial / primary chip for group /
      // warning chip for complaint).
      Box(
        Modifier
          .size(HeaderAvatarSize)
          .clip(CircleShape)
          .background(
            when (kind) {
              // This `when` is an expression, so a new chat kind must be added here and in the
              // glyph branch below.
              ChatKind.Personal -> Palette.surfaceSunken
              ChatKind.Group -> Palette.primary100
              ChatKind.Complaint -> Palette.warning100
            }
          ),
        contentAlignment = Alignment.Center
      ) {
        // The kind glyph appears only when the URL is null; a non-null URL always goes to the
        // image.
        if (avatarUrl != null) {
          AppAsyncImage(
            url = avatarUrl,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
          )
        } else {
          when (kind) {
            ChatKind.Complaint ->
              Icon(
                imageVector = Lucide.ShieldQuestionMark,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.warning600
              )
            ChatKind.Group ->
              Icon(
                imageVector = Lucide.Users,
                contentDescription = null,
                modifier = Modifier.size(Sizing.iconSm),
                tint = Palette.primary600
              )
            ChatKind.Personal ->
              Text(
                text = title.take(1).uppercase(),
                color = Palette.textSecondary,
                style = AppType.label
              )
          }
        }
      }
      Column(
        Modifier.weight(1f),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        Text(
          text = title,
          color = Palette.textStrong,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = AppType.h3Mobile
        )
        // [typing] takes precedence over [subtitle]; both are single-line with ellipsis.
        val sub = typing ?: subtitle
        if (sub != null) {
          Text(
            text = sub,
            color = if (typing != null) Palette.primary600 else Palette.textMuted,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppType.caption
          )
        }
      }
    }
  }
}
