/*
 * Places content in a full-width column styled as a card, with rounded corners, the card surface
 * colour and a subtle border, and applies the caller's padding inside.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Sizing

/**
 * Oq fonli, ingichka chegarali karta; ichidagi elementlar ustun bo'lib [padding] bilan joylashadi.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    padding: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // One shape is shared by clip and border, so the border follows the clipped corners.
    val shape = RoundedCornerShape(Radius.lg)
    // Order matters here. clip before background keeps the fill inside the rounded shape, and
    // padding comes last, so it spaces the content inside the border rather than outside it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceCard)
            .border(Sizing.borderWidth, Palette.borderSubtle, shape)
            .padding(padding),
        content = content,
    )
}
