/*
 * Reads the camera permission state through rememberPermissionState and makes the choice only
 * inside the click handler. The decision therefore follows the permission status at the moment of
 * the click, not at first composition. The composable keeps no state of its own: the permission
 * state is remembered across recompositions, and the text and the button label come from string
 * resources.
 */
package de.welrorel.storeviewx.screens.camera.subscreens

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import de.welrorel.storeviewx.R

/**
 * Shown instead of the preview while the camera permission is not granted: asks again, or opens
 * the app's system settings once the request is no longer shown.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CameraPermissionRequest() {
    // The settings screen is started from the composition's context, which need not be an
    // Activity.
    val context = LocalContext.current
    val permissionState = rememberPermissionState(android.Manifest.permission.CAMERA)
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.camera_screen__dismissed_camera_permission_info_text))
        // shouldShowRationale is true only while the system will still show its dialog after an
        // earlier refusal. Otherwise a new request would not show a dialog, so the click opens the
        // app's details page in the system settings instead. Uri.fromParts builds the
        // package:<name> data that this settings action needs to pick this app, and
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-Activity context.
        Button(onClick = {
            if (permissionState.status.shouldShowRationale) permissionState.launchPermissionRequest()
            else context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }) {
            Text(stringResource(R.string.camera_screen__dismissed_camera_permission_settings_button))
        }
    }
}
