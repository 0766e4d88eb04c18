/*
 * Draws the small rounded bar at the top of a bottom sheet, with its size, spacing and colour
 * taken from the theme.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius
import uz.vizzano.tikuvchi.ui.theme.Spacing

private val HandleWidth = 36.dp
private val HandleHeight = 4.dp

/** Bottom-sheet tepasidagi kichik tutqich (ModalBottomSheet'ning `dragHandle`i). */
@Composable
fun AppBottomSheetDragHandle(modifier: Modifier = Modifier) {
    // Padding comes before size, so the vertical spacing surrounds the fixed 36×4 dp bar instead
    // of shrinking it, and the background fills only the bar.
    Box(
        modifier
            .padding(vertical = Spacing.s3)
            .size(HandleWidth, HandleHeight)
            .background(Palette.borderStrong, RoundedCornerShape(Radius.full)),
    )
}
