/*
 * Leaves the camera screen in a fixed order: hide the camera surface, unbind every camera use
 * case, drop the current image, then pop the navigation stack.
 */
package de.welrorel.storeviewx.screens.camera

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

internal suspend fun cameraPopBackConfirm(
    displayCameraSurface: MutableState<Boolean>,
    viewModel: CameraViewModel,
    navController: NavController,
    uiState: State<CameraScreenUiState>,
) {
    displayCameraSurface.value = false
    uiState.value.cameraProvider?.unbindAll()
    viewModel.resetImage()
    navController.popBackStack()
}
