/*
 * Renders one page of the session settings pager as a centred column with 16 dp gaps. All state
 * belongs to the caller: the animated rotation and width, the option lists with their selected
 * indices, the preview surface and the camera control are only read here. An index outside its
 * list leaves out that line instead of failing. On the zoom page the composable also pushes the
 * selected ratio to the camera whenever it composes.
 */
package de.welrorel.storeviewx.screens.config

import androidx.camera.compose.CameraXViewfinder
import androidx.camera.core.CameraControl
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.welrorel.storeviewx.R
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.models.printable
import de.welrorel.storeviewx.models.stringRes

/**
 * One page of the session settings: page 0 shows the chosen orientation and distance, page 1 the
 * zoom preview with the chosen zoom ratio.
 */
@Composable
internal fun SessionConfigPage(
    page: Int,
    animatedRotation: Float,
    orientations: List<SessionConfig.OrientationConfig>,
    selectedOrientation: Int,
    animatedWidth: Int,
    distances: List<SessionConfig.DistanceConfig>,
    selectedDistance: Int,
    uiState: SessionConfigUiState,
    cameraInfos: List<Float>,
    zoomIndex: Int,
    cameraControl: CameraControl?,
) = Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    // Any page number other than 0 takes the zoom branch, not only page 1.
    if (page == 0) {
        Icon(
            painter = painterResource(R.drawable.baseline_smartphone_24),
            contentDescription = null,
            modifier = Modifier.size(96.dp).rotate(animatedRotation)
        )
        // getOrNull yields null for a negative or too large index, so a selection of -1 shows no
        // orientation label.
        orientations.getOrNull(selectedOrientation)?.let { Text(stringResource(it.stringRes())) }
        // The bar is 4 dp high and its width is the caller's animated value in dp, so its length
        // changes as the caller animates the distance. It is filled with the primary colour in the
        // outline of DottedShape(8.dp).
        Box(
            Modifier.width(animatedWidth.dp).height(4.dp)
                .background(MaterialTheme.colorScheme.primary, DottedShape(8.dp))
        )
        // The description is followed by the distance's printable form in parentheses with a metre
        // unit.
        distances.getOrNull(selectedDistance)?.let {
            Text(
                stringResource(
                    when (it) {
                        SessionConfig.DistanceConfig.ZERO_POINT_FIVE -> R.string.config_screen__distance_description_option_zero_five
                        SessionConfig.DistanceConfig.ONE_POINT_ZERO -> R.string.config_screen__distance_description_option_one_zero
                        SessionConfig.DistanceConfig.ONE_POINT_FIVE -> R.string.config_screen__distance_description_option_one_five
                    }
                ) + " (${it.printable()} m)"
            )
        }
    } else {
        // While surfaceRequest is null, no viewfinder is shown. The 3:4 ratio makes the height
        // four thirds of the width.
        uiState.surfaceRequest?.let {
            CameraXViewfinder(surfaceRequest = it, modifier = Modifier.aspectRatio(3f / 4f))
        }
        // setZoomRatio runs during composition, so each recomposition of this page sends the ratio
        // again. Without a camera control the ratio is only shown: a zoom of 2f reads "2.0 X".
        cameraInfos.getOrNull(zoomIndex)?.let { zoom ->
            cameraControl?.setZoomRatio(zoom)
            Text("$zoom X")
        }
    }
}
