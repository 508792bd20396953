/*
 * Binds a zoom preview through the view model, applies the selected zoom, then moves the pager
 * forward one page.
 */
package de.welrorel.storeviewx.screens.config

import androidx.camera.core.CameraControl
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

suspend fun runZoomEffect(
    viewModel: SessionConfigViewModel,
    lifecycleOwner: LifecycleOwner,
    zoomOptions: List<Float>,
    pagerState: PagerState,
    cameraControl: MutableState<CameraControl?>,
    selectedZoomRatio: MutableIntState
) {
    cameraControl.value = viewModel.setupZoomPreview(lifecycleOwner)
    // The int state is an index into zoomOptions, so index 1 of [1f, 2f] sets 2x; nothing is set
    // if setup returned null.
    cameraControl.value?.setZoomRatio(zoomOptions[selectedZoomRatio.intValue])
    // Suspends until the scroll animation finishes.
    pagerState.animateScrollToPage(pagerState.currentPage + 1)
}
