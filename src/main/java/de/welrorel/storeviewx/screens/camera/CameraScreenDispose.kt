/*
 * Cleanup for when the camera screen's effect leaves composition: resets the image only if a file
 * name is set, then detaches both sensor observers.
 */
package de.welrorel.storeviewx.screens.camera

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.Observer

class CameraScreenDispose(
    private val viewModel: CameraViewModel,
    private val deviceOrientationObserver: Observer<Int>,
    private val deviceTiltObserver: Observer<Float>,
    private val uiState: State<CameraScreenUiState>,
): DisposableEffectResult {
    override fun dispose() {
        if (uiState.value.imgFileName != null) viewModel.resetImage()
        // Removing both observers stops the sensor values from reaching callbacks of a screen that
        // is gone.
        viewModel.sensorHelper.currentOrientationValue.removeObserver(deviceOrientationObserver)
        viewModel.sensorHelper.currentTiltValue.removeObserver(deviceTiltObserver)
    }
}
