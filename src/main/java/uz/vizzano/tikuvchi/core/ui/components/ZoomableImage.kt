package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max
import uz.vizzano.tikuvchi.ui.theme.Motion

/** Zoom used for "smart" double-tap; pinch can go further. */
private const val DoubleTapScale = 2.5f
private const val MaxScale = 4f
private const val MinScale = 1f
/** A scale at or below 1 + this counts as "not zoomed" (pan offsets reset). */
private const val ZoomEpsilon = 0.01f

/**
 * Image that supports pinch-zoom (1x–[MaxScale]x), pan when zoomed and double-tap to
 * zoom/reset.
 *
 * [onZoomChange] fires with the zoomed state on first composition and whenever it toggles.
 *
 * [onClick] is forwarded as `onTap` from [detectTapGestures], so a single tap still
 * fires the callback while double-tap handles zoom — the two are disambiguated by the
 * gesture detector itself.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ZoomableImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    onZoomChange: (Boolean) -> Unit = {},
    onClick: (() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val scale = remember { Animatable(1f) }
    val offsetX = remember { Animatable(0f) }
    val offsetY = remember { Animatable(0f) }
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    // Reading scale.value here recomposes on every animation frame. The effect is keyed on the
    // Boolean, so the callback fires only when zoomed state flips.
    val isZoomed = scale.value > 1f + ZoomEpsilon
    LaunchedEffect(isZoomed) { onZoomChange(isZoomed) }

    /** Max pan half-range at [scale] — 0 when not zoomed. */
    fun maxOffset(scale: Float): Pair<Float, Float> {
        // Scaling about the centre lets the image overhang each side by half the extra size. With
        // width 1000 at scale 2.5: 1000 × 1.5 / 2 = 750, so x pans within ±750. At 1x both limits
        // are 0.
        val over = scale - 1f
        val mx = max(0f, containerSize.width * over / 2f)
        val my = max(0f, containerSize.height * over / 2f)
        return mx to my
    }

    fun clampOffsets(scale: Float) {
        val (mx, my) = maxOffset(scale)
        scope.launch {
            offsetX.updateBounds(-mx, mx)
            offsetY.updateBounds(-my, my)
            // Animates back only when the new limits leave the offset outside them.
            if (abs(offsetX.value) > mx) offsetX.animateTo(offsetX.value.coerceIn(-mx, mx))
            if (abs(offsetY.value) > my) offsetY.animateTo(offsetY.value.coerceIn(-my, my))
        }
    }

    Box(
        modifier = modifier
            .onSizeChanged { containerSize = it }
            .transformable(
                // A single two-finger gesture can pan and zoom at once. One finger pans only while
                // zoomed, so at 1x a drag is left to a parent pager.
                rememberTransformableState { zoom, pan, _ ->
                    val newScale = (scale.value * zoom).coerceIn(MinScale, MaxScale)
                    val (mx, my) = maxOffset(newScale)
                    scope.launch {
                        scale.snapTo(newScale)
                        // Bounds must widen before snapTo, because an Animatable coerces snapped
                        // values into its current bounds and the old, tighter range would cut the
                        // pan short.
                        offsetX.updateBounds(-mx, mx)
                        offsetY.updateBounds(-my, my)
                        if (newScale > 1f + ZoomEpsilon) {
                            offsetX.snapTo((offsetX.value + pan.x).coerceIn(-mx, mx))
                            offsetY.snapTo((offsetY.value + pan.y).coerceIn(-my, my))
                        } else {
                            // At 1x there is nothing to pan, so any leftover offset is dropped
                            // rather than kept for the next zoom.
                            offsetX.snapTo(0f); offsetY.snapTo(0f)
                        }
                    }
                },
                canPan = { scale.value > 1f + ZoomEpsilon },
            )
            .pointerInput(Unit) {
                detectTapGestures(
                    onDoubleTap = { tap ->
                        scope.launch {
                            if (scale.value > 1f + ZoomEpsilon) {
                                offsetX.updateBounds(null, null)
                                offsetY.updateBounds(null, null)
                                launch { scale.animateTo(1f, tween(Motion.normalMs)) }
                                launch { offsetX.animateTo(0f, tween(Motion.normalMs)) }
                                launch { offsetY.animateTo(0f, tween(Motion.normalMs)) }
                            } else {
                                // Keeps the tapped point under the finger, since the layer scales
                                // about its centre. With width 1000 and a tap at x = 200: (500 −
                                // 200) × 1.5 = 450, inside the ±750 limit at 2.5x.
                                val targetX = (containerSize.width / 2f - tap.x) * (DoubleTapScale - 1f)
                                val targetY = (containerSize.height / 2f - tap.y) * (DoubleTapScale - 1f)
                                val (mx, my) = maxOffset(DoubleTapScale)
                                launch { scale.animateTo(DoubleTapScale, tween(Motion.normalMs)) }
                                launch {
                                    offsetX.updateBounds(-mx, mx)
                                    offsetX.animateTo(targetX.coerceIn(-mx, mx), tween(Motion.normalMs))
                                }
                                launch {
                                    offsetY.updateBounds(-my, my)
                                    offsetY.animateTo(targetY.coerceIn(-my, my), tween(Motion.normalMs))
                                }
                            }
                        }
                    },
                    onTap = onClick?.let { cb -> { _: Offset -> cb() } },
                )
            },
    ) {
        AppAsyncImage(
            url = model,
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The default transform origin is the centre, which maxOffset and the
                    // double-tap target rely on.
                    scaleX = scale.value
                    scaleY = scale.value
                    translationX = offsetX.value
                    translationY = offsetY.value
                },
            contentScale = ContentScale.Fit,
            crossfade = true,
        )
    }

    // Re-clamp offsets whenever the container size changes to a known size.
    LaunchedEffect(containerSize) {
        // Before the first layout the size is zero, which would give ±0 limits and wipe any
        // offsets. Clamping only runs once a real size is known.
        if (containerSize != IntSize.Zero) clampOffsets(scale.value)
    }
}

/**
 * Thin wrapper: image with an optional overlay stacked on top of it.
 *
 * [onZoomChange] and [onClick] are forwarded to [ZoomableImage].
 */
@Composable
fun ZoomableImageBox(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    onZoomChange: (Boolean) -> Unit = {},
    onClick: (() -> Unit)? = null,
    overlay: @Composable BoxScope.() -> Unit = {},
) {
    Box(modifier = modifier) {
        ZoomableImage(
            model = model,
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            onZoomChange = onZoomChange,
            onClick = onClick,
        )
        // Placed after the image so it draws on top and is not scaled or panned.
        overlay()
    }
}
