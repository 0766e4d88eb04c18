/*
 * Wraps content in a box that reacts to a pull-down gesture and draws the refresh indicator over
 * it, centred at the top edge.
 */
package uz.vizzano.tikuvchi.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.pullToRefresh
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import uz.vizzano.tikuvchi.ui.theme.Palette

/**
 * Pastga tortib yangilash (material3). [enabled] false bo'lsa tortish e'tiborsiz qoldiriladi,
 * ammo [isRefreshing] indikatori baribir ko'rinadi.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppPullToRefresh(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // Remembered across recompositions, so the pull distance survives while the user drags.
    val state = rememberPullToRefreshState()
    // The modifier reads the gesture and calls onRefresh. isRefreshing comes only from the caller,
    // so the spinner stays until the caller's state turns false.
    Box(modifier.pullToRefresh(isRefreshing = isRefreshing, state = state, enabled = enabled, onRefresh = onRefresh)) {
        content()
        // Drawn after content, so it sits above it in the box.
        PullToRefreshDefaults.Indicator(
            state = state,
            isRefreshing = isRefreshing,
            modifier = Modifier.align(Alignment.TopCenter),
            color = Palette.primary600,
        )
    }
}
