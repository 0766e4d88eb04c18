/*
 * Corner radius steps in Dp grow by 4 from 8 to 28, plus full and pill, which share 9999.
 */
package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Border radius.
 */
object Radius {
    val xs: Dp   = 8.dp
    val sm: Dp   = 12.dp
    val md: Dp   = 16.dp
    val lg: Dp   = 20.dp
    val xl: Dp   = 24.dp
    val xxl: Dp  = 28.dp
    val full: Dp = 9999.dp
    val pill: Dp = full
}
