package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing on a 4 dp grid: sN is N × 4 dp.
 */
object Spacing {
    val s1: Dp  = 4.dp
    val s2: Dp  = 8.dp
    val s3: Dp  = 12.dp
    val s4: Dp  = 16.dp
    val s5: Dp  = 20.dp
    val s6: Dp  = 24.dp
    val s8: Dp  = 32.dp
    val s10: Dp = 40.dp
    val s12: Dp = 48.dp
    val s16: Dp = 64.dp
}
