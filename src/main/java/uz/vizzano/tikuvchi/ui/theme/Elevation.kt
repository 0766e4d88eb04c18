/*
 * Named elevation steps in Dp from 0 to 16, each doubling the one before from subtle up.
 */
package uz.vizzano.tikuvchi.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Elevation levels.
 */
object Elevation {
    val none: Dp      = 0.dp
    val subtle: Dp    = 1.dp
    val sm: Dp        = 2.dp
    val md: Dp        = 4.dp
    val lg: Dp        = 8.dp
    val xl: Dp        = 16.dp
}
