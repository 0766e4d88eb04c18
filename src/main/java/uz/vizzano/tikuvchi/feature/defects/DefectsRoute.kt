/*
 * Collects the view model's state only while the lifecycle is active, and wraps the stateless
 * screen in a pull-to-refresh container whose spinner follows the state's refreshing flag and
 * whose pull calls the view model's refresh.
 */
package uz.vizzano.tikuvchi.feature.defects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.core.ui.components.AppPullToRefresh

/**
 * Route — DI (ViewModel) + pull-to-refresh + state'ni
 * [DefectsScreen]'ga uzatadi (UI DI/ViewModel'ga bog'liq emas).
 */
@Composable
fun DefectsRoute(
    modifier: Modifier = Modifier,
    model: DefectsViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    AppPullToRefresh(
        state.isRefreshing,
        model::onRefresh,
        modifier,
    ) {
        // The screen gets only state and callbacks.
        DefectsScreen(
            state,
            model::onFilterSelect,
            model::onRetry,
        )
    }
}
