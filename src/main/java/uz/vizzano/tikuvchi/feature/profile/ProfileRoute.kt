/*
 * Builds the profile screen from one ProfileViewModel state flow by stacking layers in a Box: the
 * pull-to-refresh profile screen, then the photo viewer, weight dialog, edit screen and terms
 * screen, each drawn above the previous. Almost every user action goes straight to a view-model
 * method. The one exception is whether the terms screen is open, which is kept here in saveable
 * state. One photo picker launcher serves both the profile screen and the edit screen. The host is
 * told through onFullScreenChange when any full-screen layer is open.
 */
package uz.vizzano.tikuvchi.feature.profile

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import uz.vizzano.tikuvchi.core.ui.components.AppPullToRefresh
import uz.vizzano.tikuvchi.feature.terms.TermsScreen

/**
 * onLogout is passed through unchanged. The view model comes from Hilt unless a caller supplies
 * one.
 */
@Composable
fun ProfileRoute(
    modifier: Modifier = Modifier,
    onFullScreenChange: (Boolean) -> Unit = {},
    onLogout: () -> Unit,
    viewModel: ProfileViewModel = hiltViewModel()
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Menyudan ochiladigan foydalanish shartlari.
    var termsOpen by rememberSaveable { mutableStateOf(false) }
    // Viewer ochiq / edit ochiq / shartlar ochiq — to'liq ekran rejimi
    val fullScreen = state.viewerIndex != null || state.editOpen || termsOpen
    // The effect is keyed on the boolean, so the host is told only when it flips. For example,
    // opening terms while the edit screen is already open keeps it true and sends nothing new.
    LaunchedEffect(fullScreen) { onFullScreenChange(fullScreen) }
    // Resets the host to false when this route leaves composition, so full-screen mode does not
    // outlive the screen.
    DisposableEffect(Unit) { onDispose { onFullScreenChange(false) } }
    // The picker returns null when the user backs out without choosing, and that case is ignored.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.onAddPhoto(uri)
    }
    // While the viewer is showing, this handler is disabled, so Back does not close the section
    // underneath the viewer.
    BackHandler(enabled = state.openSection != null && state.viewerIndex == null) { viewModel.onCloseSection() }
    Box(modifier.fillMaxSize()) {
        // Bo'lim ochiq bo'lsa swipe-refresh o'chadi.
        AppPullToRefresh(isRefreshing = state.isRefreshing, onRefresh = viewModel::onRefresh, enabled = state.openSection == null) {
            ProfileScreen(
                state = state,
                onMonthSelected = viewModel::onMonthSelect,
                onOpenSection = viewModel::onOpenSection,
                onCloseSection = viewModel::onCloseSection,
                onHistoryTab = viewModel::onHistoryTabSelect,
                onWorkGrouping = viewModel::onWorkGroupingSelect,
                onToggleWorkGroup = viewModel::onToggleWorkGroup,
                onOpenWeight = viewModel::onWeightDialogOpen,
                onLogout = onLogout,
                onOpenTerms = { termsOpen = true },
                onOpenViewer = viewModel::onOpenViewer,
                onAddPhoto = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onEditPhotos = viewModel::onOpenEdit,
                onRetry = viewModel::onRetry,
            )
        }
        // Viewer ProfileScreen'dan keyin — uning ustida chizilsin
        PhotoViewerScreen(
            photos = state.viewerPhotos,
            startIndex = state.viewerIndex,
            onPageChange = viewModel::onViewerPage,
            onDismiss = viewModel::onCloseViewer,
            onSetPrimary = viewModel::onSetPrimaryPhoto,
            onDelete = viewModel::onDeletePhoto,
            canEdit = true,
            busy = state.photoBusy,
            error = state.photoError,
        )
        // Unlike the viewer and edit screen, the weight dialog is composed only while its flag is
        // true.
        if (state.weightDialogOpen) {
            WeightDialog(
                current = state.weight,
                onDismiss = viewModel::onWeightDialogDismiss,
                onSave = viewModel::onWeightSave,
            )
        }
        // Last child of the Box, so it draws above the viewer and the weight dialog. It is always
        // composed and shows itself based on `visible`.
        ProfileEditScreen(
            profile = state.profile,
            visible = state.editOpen,
            photos = state.photos,
            busy = state.photoBusy,
            error = state.photoError,
            onAddPhoto = { pickPhoto.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            onSetPrimary = viewModel::onSetPrimaryPhoto,
            onDelete = viewModel::onDeletePhoto,
            onDismiss = viewModel::onCloseEdit,
        )
        // Closing terms clears termsOpen, which turns fullScreen false again if no viewer or edit
        // screen is open.
        if (termsOpen) TermsScreen(onBack = { termsOpen = false })
    }
}
