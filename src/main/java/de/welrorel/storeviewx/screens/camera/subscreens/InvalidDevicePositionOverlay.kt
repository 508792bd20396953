/*
 * Shows a dimmed full-screen overlay with one large icon that tells the user how to turn or tilt
 * the device back into a usable position. The icon is picked from the flags and angles by a single
 * ordered `when`, so the first matching branch wins. The icon is then turned to follow how the
 * device is held. Its size follows the shorter screen side.
 */
package de.welrorel.storeviewx.screens.camera.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import de.welrorel.storeviewx.R
import kotlin.math.min

@Composable
fun InvalidDevicePositionOverlay(
    tiltX: Boolean,
    rotateZ: Boolean,
    tiltAngle: Float,
    rotationAngle: Int,
    isHorizontal: Boolean,
    isUpsideDown: Boolean
) {
    // Branch order matters. All upright cases (neither horizontal nor upside down) come first and
    // end in the generic rotation icon, so the later branches only ever see horizontal or
    // upside-down states. Upside down swaps the direction: for example, rotateZ with rotationAngle
    // 120 gives rotate_z_right normally but rotate_z_left when upside down.
    val iconResId = when {
        // A rotationAngle of exactly 180 matches neither upright rotation branch and drops through
        // to the tilt checks; a tiltAngle of exactly 0 likewise ends in the generic icon.
        !isHorizontal && !isUpsideDown && rotateZ && rotationAngle < 180 -> R.drawable.rotate_z_right
        !isHorizontal && !isUpsideDown && rotateZ && rotationAngle > 180 -> R.drawable.rotate_z_left
        !isHorizontal && !isUpsideDown && tiltX && tiltAngle < 0 -> R.drawable.rotate_x_up
        !isHorizontal && !isUpsideDown && tiltX && tiltAngle > 0 -> R.drawable.rotate_x_down
        !isHorizontal && !isUpsideDown -> R.drawable.baseline_screen_rotation_24
        rotateZ && !isUpsideDown && (rotationAngle in 90..270) -> R.drawable.rotate_z_right
        rotateZ && !isUpsideDown && (rotationAngle < 90 || rotationAngle > 270) -> R.drawable.rotate_z_left
        rotateZ && isUpsideDown && (rotationAngle in 90..270) -> R.drawable.rotate_z_left
        rotateZ && isUpsideDown && (rotationAngle < 90 || rotationAngle > 270) -> R.drawable.rotate_z_right
        tiltX && isUpsideDown && tiltAngle < 0 -> R.drawable.rotate_x_down
        tiltX && isUpsideDown && tiltAngle > 0 -> R.drawable.rotate_x_up
        tiltX && !isUpsideDown && tiltAngle < 0 -> R.drawable.rotate_x_up
        tiltX && !isUpsideDown && tiltAngle > 0 -> R.drawable.rotate_x_down
        else -> R.drawable.baseline_screen_rotation_24
    }

    // isHorizontal is checked first, so it takes precedence when both flags are set.
    val rotation = when {
        isHorizontal -> -90
        isUpsideDown -> 90
        else -> 0
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f)),
        contentAlignment = Alignment.Center
    ) {
        val configuration = LocalConfiguration.current
        val screenHeight = configuration.screenHeightDp
        val screenWidth = configuration.screenWidthDp
        // The icon is 80% of the smaller screen dimension, for example 400×800 dp gives a 320 dp
        // icon.
        val iconSize = (0.8 * min(screenHeight, screenWidth)).dp
        Icon(
            painter = painterResource(id = iconResId),
            tint = MaterialTheme.colorScheme.onPrimary,
            contentDescription = "Device Rotated",
            modifier = Modifier
                .size(iconSize)
                .rotate(rotation.toFloat())
        )
    }
}
