package uz.vizzano.tikuvchi.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import uz.vizzano.tikuvchi.ui.theme.AppType
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Spacing

@Composable
private fun DayDivider(label: String) {
    // Full-width row so the label pill sits centered.
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.S3), contentAlignment = Alignment.Center) {
        Text(
            label,
            modifier = Modifier.clip(RoundedCornerShape(Radius.full)).background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.S3, vertical = Spacing.S1),
            color = Palette.textMuted, style = AppType.caption,
        )
    }
}

@Composable
private fun SystemMessage(text: String?) {
    // Null, empty or whitespace-only text renders nothing, not even the vertical spacing. The
    // check also smart-casts text to String for Text.
    if (text.isNullOrBlank()) return
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.S2), contentAlignment = Alignment.Center) {
        // The Box centers only the bubble; TextAlign.Center also centers each line when long text
        // wraps.
        Text(
            text,
            modifier = Modifier.clip(RoundedCornerShape(Radius.sm)).background(Palette.surfaceSunken)
                .padding(horizontal = Spacing.S3, vertical = Spacing.S1),
            color = Palette.textMuted, style = AppType.caption, textAlign = TextAlign.Center,
        )
    }
}
