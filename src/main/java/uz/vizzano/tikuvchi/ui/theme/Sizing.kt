package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Component sizes: borders, touch targets, fields and icons.
 */
object Sizing {
    val borderWidth: Dp    = 1.dp
    /**
     * Touch targets; the medium one is the 48 dp accessibility minimum.
     */
    val controlSmTouch: Dp = 40.dp
    val controlMdTouch: Dp = 48.dp
    val controlLgTouch: Dp = 56.dp
    val fieldHeight: Dp    = 48.dp
    val iconXs: Dp         = 12.dp
    val iconSm: Dp         = 16.dp
    val iconMd: Dp         = 20.dp
    val iconLg: Dp         = 24.dp
    val iconXl: Dp         = 32.dp
}
