/*
 * Draws the camera screen's back arrow and chooses how to leave. With more than one entry in the
 * session's grid history, it runs the full teardown that hides the camera, releases it and pops
 * back. Otherwise it hands a code to the view model.
 */
package de.welrorel.storeviewx.screens.camera

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CameraBackButton(
    uiState: State<CameraScreenUiState>,
    coroutineScope: CoroutineScope,
    viewModel: CameraViewModel,
    navController: NavController,
    displayCameraSurface: MutableState<Boolean>,
) = IconButton(
    onClick = {
        val numImages = uiState.value.sessionConfig?.gridHistory?.size ?: 0
        if (numImages > 1) {
            // cameraPopBackConfirm is a suspend function, so it needs this launched coroutine.
            // With exactly one entry, or a null session config or history (counted as 0), control
            // goes to conclude instead.
            coroutineScope.launch {
                cameraPopBackConfirm(displayCameraSurface, viewModel, navController, uiState)
            }
        } else {
            viewModel.conclude(101)
        }
    }
) {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.Black, modifier = Modifier.size(30.dp))
}
