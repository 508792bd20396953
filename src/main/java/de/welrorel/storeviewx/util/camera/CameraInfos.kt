package de.welrorel.storeviewx.util.camera

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import de.welrorel.storeviewx.StoreViewXActivity

/**
 * Helper for accessing camera information like zoom capabilities.
 */
interface CameraInfos {
    companion object {
        
        /**
         * Retrieves available zoom ratios from all back cameras.
         * Always includes 1.0f as the default zoom level.
         * Only includes additional zoom levels when zoom selection is enabled.
         */
        suspend fun getAvailableZoomRatios(context: Context): List<Float> {
            val processCameraProvider = ProcessCameraProvider.awaitInstance(context)
            val cameraInfos = processCameraProvider.availableCameraInfos
            // Seeded with 1.0f, so the result is never empty, even when zoom selection is off or
            // no back camera exists.
            val zoomRatios = mutableListOf(1.0f) // Always include default zoom
            
            if (StoreViewXActivity.isZoomSelectionEnabled) {
                val backCameraInfos = cameraInfos.filter { 
                    it.lensFacing == CameraSelector.LENS_FACING_BACK 
                }
                backCameraInfos.forEach { cameraInfo ->
                    if (cameraInfo.zoomState.value != null && 
                        cameraInfo.zoomState.value?.minZoomRatio != 1.0f) {
                        // Adds each back camera's minimum zoom ratio, skipping cameras with no
                        // zoom state yet and ratios equal to 1.0f so the default isn't repeated.
                        zoomRatios.add(cameraInfo.zoomState.value!!.minZoomRatio)
                    }
                }
            }
            
            // Ascending order puts ratios below 1.0f first, e.g. [1.0, 0.5] becomes [0.5, 1.0].
            return zoomRatios.sorted()
        }
    }
}
