/*
 * Lets the user pick orientation, distance and zoom for a session on a pager. The pager has two
 * pages when there is more than one camera info entry, otherwise one. Local selection indices
 * drive an icon rotation and a line-width animation that are passed to SessionConfigPage. When a
 * stored config appears in uiState, the indices are restored from it. The button advances the
 * pager through runZoomEffect while a further page exists; on the last page it unbinds the camera,
 * saves the choices through the view model and navigates away.
 */
package de.welrorel.storeviewx.screens.config

import androidx.camera.core.CameraControl
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import de.welrorel.storeviewx.R
import de.welrorel.storeviewx.models.SessionConfig
import kotlinx.coroutines.launch

// Label shown inside the confirm selection button
internal val confirmSelectionButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.config_screen__confirm_selection_button),
        modifier = Modifier.padding(8.dp),
        color = MaterialTheme.colorScheme.onPrimary
    )
}

@Composable
fun SessionConfigSelection(viewModel: SessionConfigViewModel, navController: NavController) {
    val uiState by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Camera infos direkt vom ViewModel holen
    val cameraInfos = viewModel.getCameraInfos()
    // With more than one camera info entry there is a second page, and the zoom index starts at 1
    // instead of 0.
    val pagerState = rememberPagerState(pageCount = { if (cameraInfos.size > 1) 2 else 1 })

    // The state holders themselves are kept, not only their delegated values, because
    // runZoomEffect receives zoomIndexState and cameraControlState and works on them from inside
    // its coroutine.
    val zoomIndexState = remember { mutableIntStateOf(if (cameraInfos.size > 1) 1 else 0) }
    var zoomIndex by zoomIndexState
    // Starts as null; in this function it is only ever handed on, never assigned.
    val cameraControlState = remember { mutableStateOf<CameraControl?>(null) }
    val cameraControl by cameraControlState

    // Animated rotation state for the config icon
    var animatedRotationTarget by remember { mutableFloatStateOf(0f) }
    val animatedRotation by animateFloatAsState(
        targetValue = animatedRotationTarget,
        label = "config_icon_rotation",
    )

    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // The base width is 10% of the screen width, truncated, for example 360 dp gives 36.
    val initialLineWidth = (screenWidthDp * 0.1F).toInt()
    var animatedWidthTarget by remember { mutableIntStateOf(initialLineWidth) }
    val animatedWidth by animateIntAsState(
        targetValue = animatedWidthTarget,
        label = "config_distance_width"
    )
    val orientations = SessionConfig.OrientationConfig.selectables()
    var selectedOrientation by remember { mutableIntStateOf(0) }
    // Index 0 maps to 0°, and every other orientation index maps to 90°.
    LaunchedEffect(selectedOrientation) {
        animatedRotationTarget = if (selectedOrientation == 0) 0f else 90f
    }

    val distances = SessionConfig.DistanceConfig.selectables()
    var selectedDistance by remember { mutableIntStateOf(1) }
    LaunchedEffect(selectedDistance) {
        // With a base of 36, indices 0, 1 and 2 give 36, 72 and 108. Because the default selection
        // is 1, the line animates from 36 to 72 right after the first composition.
        animatedWidthTarget = when (selectedDistance) {
            0 -> initialLineWidth // unverändert
            1 -> initialLineWidth * 2 // verdoppelt
            2 -> initialLineWidth * 3 // verdreifacht
            else -> initialLineWidth
        }
    }

    // State restore
    LaunchedEffect(uiState.currentConfig) {
        // A null config leaves the defaults in place. A zoom ratio that is not found among the
        // camera infos falls back to the first entry.
        uiState.currentConfig?.let { cfg ->
            selectedOrientation = orientations.indexOf(cfg.orientation)
            selectedDistance = distances.indexOf(cfg.distance)
            zoomIndex = cameraInfos.indexOf(cfg.zoomRatio).coerceAtLeast(0)
        }
    }

    Scaffold(Modifier.fillMaxSize()) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.weight(1f)
            ) { page ->
                SessionConfigPage(
                    page = page,
                    animatedRotation = animatedRotation,
                    orientations = orientations,
                    selectedOrientation = selectedOrientation,
                    animatedWidth = animatedWidth,
                    distances = distances,
                    selectedDistance = selectedDistance,
                    uiState = uiState,
                    cameraInfos = cameraInfos,
                    zoomIndex = zoomIndex,
                    cameraControl = cameraControl,
                )
            }

            ElevatedButton(
                onClick = {
                    if (pagerState.currentPage + 1 < pagerState.pageCount) {
                        scope.launch {
                            runZoomEffect(
                                viewModel = viewModel,
                                lifecycleOwner = lifecycleOwner,
                                zoomOptions = cameraInfos,
                                pagerState = pagerState,
                                cameraControl = cameraControlState,
                                selectedZoomRatio = zoomIndexState,
                            )
                        }
                    } else {
                        // The camera is released before the config is saved and the screen is
                        // left; with no provider, this step is skipped.
                        uiState.cameraProvider?.unbindAll()
                        viewModel.setConfig(
                            orientations[selectedOrientation],
                            distances[selectedDistance],
                            cameraInfos[zoomIndex].toFloat()
                        )
                        // With a previous entry, popping returns to it. Otherwise the screen is
                        // popped and "grid" is opened, so there is still a destination to land on.
                        if (navController.previousBackStackEntry != null)
                            navController.popBackStack()
                        else {
                            navController.popBackStack()
                            navController.navigate("grid")
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors().copy(containerColor = MaterialTheme.colorScheme.primary),
            ) {
                confirmSelectionButtonContent()
            }
        }
    }
}
