/*
 * Shows a check-mark button that confirms the captured image, and shows it only once the UI state
 * holds a bitmap.
 */
package de.welrorel.storeviewx.screens.camera

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CameraConfirmFab(
    onConfirm: () -> Unit,
    uiState: State<CameraScreenUiState>,
    displayCameraSurface: MutableState<Boolean>,
) {
    // With no originalBitmap nothing is composed here, so no confirm can happen before a capture.
    if (uiState.value.originalBitmap != null) {
        val primaryColor = MaterialTheme.colorScheme.primary

        // The click first sets displayCameraSurface to false, hiding the camera surface, and only
        // then runs the caller's onConfirm. The callback therefore always sees the surface already
        // hidden.
        FloatingActionButton(
            onClick = {
                displayCameraSurface.value = false
                onConfirm()
            },
            containerColor = primaryColor,
        ) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Confirm Camera Help Image",
                modifier = Modifier.size(30.dp),
            )
        }
    }
}
