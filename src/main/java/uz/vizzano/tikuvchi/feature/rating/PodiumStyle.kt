/*
 * Immutable value holder pairing an accent color with avatar and column sizes in Dp.
 */
package uz.vizzano.tikuvchi.feature.rating

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

internal data class PodiumStyle(
    val accent: Color,
    val avatarSize: Dp,
    val columnHeight: Dp,
)
