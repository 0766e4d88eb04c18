package uz.vizzano.tikuvchi.feature.orderdetail

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.UUID

/**
 * The ViewModel key includes orderId, so each order gets its own ViewModel instance instead of
 * reusing another order's state.
 */
@Composable
fun OrderDetailRoute(
    orderId: Int,
    onBack: () -> Unit,
    viewModel: OrderDetailViewModel = hiltViewModel(key = "orderDetail-$orderId"),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    // Runs again only when orderId changes, not on every recomposition. The ViewModel outlives the
    // screen, so each opening (kept across rotation) starts it afresh.
    val opening = rememberSaveable { UUID.randomUUID().toString() }
    LaunchedEffect(orderId) { viewModel.start(orderId, opening) }

    // Back boshqaruvi ustuvorligi:
    //  - klaviatura ochiq bo'lsa — hech qanday back handler ishtirok etmaydi,
    //    tizim klaviaturani o'zi yopadi.
    //  - modal ochiq bo'lsa — modal yopiladi,
    //  - qo'shish formasi ochiq bo'lsa — forma yopiladi,
    //  - aks holda — ekrandan chiqiladi.
    // Handlerlar faqat klaviatura YOPIQ holatda faollashadi.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    // The two handlers' conditions never hold at once. When neither is enabled, back goes to the
    // outer handler that leaves the screen.
    BackHandler(enabled = !imeVisible && state.dialog != null, onBack = { viewModel.onDialogDismiss() })
    BackHandler(
        enabled = !imeVisible && state.dialog == null && state.addForm.isOpen,
        onBack = { viewModel.onToggleAddForm() },
    )

    // Xatolikni ekranda pastdan chiqadigan snackbar sifatida ko'rsatamiz.
    // Snackbar yopilgach ViewModel holatini tozalaymiz.
    val message = state.message
    if (message != null) {
        // Keyed on the message text, so a different message cancels the current snackbar and shows
        // the new one. Clearing only happens after the snackbar is dismissed.
        LaunchedEffect(message) {
            snackbarHostState.showSnackbar(message)
            viewModel.onMessageShown()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        OrderDetailScreen(
            state,
            OrderDetailCallbacks(
                onBack,
                viewModel::onTabSelect,
                viewModel::onToggleDate,
                viewModel::onAddClick,
                viewModel::onEditLog,
                viewModel::onRetry,
                viewModel::onToggleAddForm,
                viewModel::onCategorySelect,
                viewModel::onItemSelect,
                viewModel::onFormQuantityChange,
                viewModel::onFormSubmit,
            ),
        )
        // Placed after the screen in the Box so it is drawn on top.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }

    state.dialog?.let { dialog ->
        QuantityDialog(
            dialog,
            viewModel::onQuantityChange,
            viewModel::onDialogSubmit,
            viewModel::onDialogDismiss,
        )
    }
}
