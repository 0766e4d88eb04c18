/*
 * Skeleton loading placeholders whose surface is filled with a base colour while a lighter
 * gradient band sweeps from left to right. An infinite transition drives a progress value from 0
 * to 1 over ShimmerDurationMs and then restarts. drawWithCache turns that progress into the
 * horizontal position of a three-colour linear gradient, then draws the base fill and the gradient
 * behind the content. ShimmerBox sizes and clips a Box before applying the light variant. The dark
 * variant repeats the same steps with its own colours.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import uz.vizzano.tikuvchi.ui.theme.Palette
import uz.vizzano.tikuvchi.ui.theme.Radius

/**
 * Loading placeholder uchun skeleton komponentlari: chapdan o'ngga
 * shimmer-gradient shu'lasi yuguradi.
 *
 * Animatsiya progress'i LinearGradient'ning start/end offset'iga uzatiladi —
 * `Brush` `drawWithCache` ichida quriladi va faqat progress yoki o'lcham
 * o'zgarganda qayta yaratiladi.
 *
 * Och fon uchun ranglar Palette'dan olinadi.
 */

private const val ShimmerDurationMs = 1100
/**
 * The band width is taken from the measured width, so for a 200px element the band is 90px.
 */
private const val ShimmerBandWidth = 0.45f // element kengligining qancha ulushi nurlanadi

private val ShimmerBase = Palette.neutral200
private val ShimmerHighlight = Palette.neutral100

/**
 * To'rtburchakcha skeleton — har qanday statik o'lcham'ga ishlatiladi.
 */
@Composable
fun ShimmerBox(
    modifier: Modifier = Modifier,
    height: Dp = 16.dp,
    cornerRadius: Dp = Radius.xs
) {
    // The clip comes before shimmerBackground in the chain, so both rects it draws are cut to the
    // rounded shape.
    Box(
        modifier = modifier
            .height(height)
            .clip(RoundedCornerShape(cornerRadius))
            .shimmerBackground()
    )
}

/**
 * Background-shimmer modifier'i — `ShimmerBox` ham shundan foydalanadi,
 * alohida skeleton-elementlarga ham qo'llash mumkin.
 */
@Composable
fun Modifier.shimmerBackground(): Modifier {
    val transition = rememberInfiniteTransition(label = "shimmer")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(ShimmerDurationMs),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerProgress"
    )

    return drawWithCache {
        val bandWidth = size.width * ShimmerBandWidth
        // The band travels width + bandWidth so it starts fully off the left edge and ends fully
        // off the right edge. For width 200 and band 90, progress 0 gives -90, 0.5 gives 55, and 1
        // gives 200.
        val xStart = -bandWidth + (progress * (size.width + bandWidth))
        // Brush.linearGradient clamps by default, so every pixel outside start..end takes the edge
        // colour ShimmerBase and only the band shows the highlight.
        val brush = Brush.linearGradient(
            colors = listOf(ShimmerBase, ShimmerHighlight, ShimmerBase),
            start = Offset(xStart, 0f),
            end = Offset(xStart + bandWidth, 0f)
        )
        onDrawBehind {
            // The solid base is drawn first and the gradient is drawn over it.
            drawRect(color = ShimmerBase)
            drawRect(brush = brush)
        }
    }
}

// ────────────────────────────────────── Qorong'i fon
// Xuddi `shimmerBackground`, lekin qorong'i fonga mos ranglar bilan.

private val DarkShimmerBase = Color(0xFF2A2E38)
private val DarkShimmerHighlight = Palette.neutral800

@Composable
fun Modifier.shimmerBackgroundOnDark(): Modifier {
    // This is the same timing and band arithmetic as shimmerBackground with only the colours
    // changed, so any change to duration or band width must be made in both functions.
    val transition = rememberInfiniteTransition(label = "shimmerDark")
    val progress by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(ShimmerDurationMs),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerDarkProgress"
    )

    return drawWithCache {
        val bandWidth = size.width * ShimmerBandWidth
        val xStart = -bandWidth + (progress * (size.width + bandWidth))
        val brush = Brush.linearGradient(
            colors = listOf(DarkShimmerBase, DarkShimmerHighlight, DarkShimmerBase),
            start = Offset(xStart, 0f),
            end = Offset(xStart + bandWidth, 0f)
        )
        onDrawBehind {
            drawRect(color = DarkShimmerBase)
            drawRect(brush = brush)
        }
    }
}
