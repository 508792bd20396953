package de.welrorel.storeviewx.screens.camera

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.welrorel.storeviewx.StoreViewXActivity

/**
 * Title of the camera screen: the session title handed in by the caller.
 */
@Composable
internal fun CameraScreenTitle() {
    Text(text = StoreViewXActivity.bundleName, color = MaterialTheme.colorScheme.onPrimary)
}
