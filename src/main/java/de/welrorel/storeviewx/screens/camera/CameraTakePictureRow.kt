/*
 * Shows the shutter button. A tap copies the current device orientation into the image orientation
 * and asks the view model for a picture with the selected zoom ratio, distance and
 * flipped-landscape flag, but only when both position checks pass.
 */
package de.welrorel.storeviewx.screens.camera

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.welrorel.storeviewx.models.SessionConfig

@Composable
internal fun CameraTakePictureRow(
    viewModel: CameraViewModel,
    isDeviceInValidPosition: MutableState<Boolean>,
    isDeviceInUpwardsPosition: MutableState<Boolean>,
    imageOrientation: MutableIntState,
    deviceOrientation: MutableIntState,
    isInFlippedLandscapeOrientation: MutableState<Boolean>,
    selectedZoomRatio: MutableFloatState,
    selectedDistance: MutableState<SessionConfig.DistanceConfig>,
) = Row(modifier = Modifier.padding(4.dp)) {
    // If either position flag is false, the tap does nothing and this button gives no feedback.
    IconButton(
        onClick = {
            // Only take a picture while the device is held correctly
            if (isDeviceInValidPosition.value && isDeviceInUpwardsPosition.value) {
                // The copy is made at tap time, so imageOrientation keeps the orientation the
                // device had when the picture was requested, even if deviceOrientation changes
                // afterward.
                imageOrientation.intValue = deviceOrientation.intValue
                // All arguments are read from their states at click time; a zoom selection of 2.0,
                // for example, is passed as selectedZoom = 2.0f.
                viewModel.takePicture(
                    isInFlippedLandscapeOrientation.value,
                    selectedZoom = selectedZoomRatio.floatValue,
                    selectedDistance = selectedDistance.value
                )
            }
        }
    ) {
        Icon(Icons.Default.CameraAlt, "Take Picture", tint = Color.Black, modifier = Modifier.size(30.dp))
    }
}
