package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * One shared empty lambda, so this argument stays the same across recompositions.
 */
internal object ComposableSingletonsZoomableImageKt {
    /** ZoomableImage uchun bo'sh BoxScope kontenti — hech narsa chizmaydi. */
    val emptyBoxContent: @Composable BoxScope.() -> Unit = {}
}
