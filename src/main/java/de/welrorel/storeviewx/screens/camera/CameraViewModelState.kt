/*
 * Holds the session config, camera provider, both preview surface requests and the captured image
 * data as one immutable state whose fields all default to null, and maps it onto
 * CameraScreenUiState through toUiState.
 */
package de.welrorel.storeviewx.screens.camera

import android.graphics.Bitmap
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.SessionConfig

/**
 * Source of truth, holds all settings on the Camera, image data etc.
 */
data class CameraViewModelState(
    val sessionConfig: SessionConfig? = null,
    val cameraProvider: ProcessCameraProvider? = null,
    val surfaceRequest: SurfaceRequest? = null,
    val zoomPreviewSurfaceRequest: SurfaceRequest? = null,
    val originalBitmap: Bitmap? = null,
    val imgCutout: Bitmap? = null,
    val exifData: CustomImageExifData? = null,
    val imgFileName: String? = null
) {
    /**
     * Passes all eight fields across by name, so the Bitmap and SurfaceRequest references are
     * shared with the UI state rather than copied; a field added to either class must also be
     * mapped here.
     */
    fun toUiState(): CameraScreenUiState =
        CameraScreenUiState(
            sessionConfig = sessionConfig,
            cameraProvider = cameraProvider,
            surfaceRequest = surfaceRequest,
            zoomPreviewSurfaceRequest = zoomPreviewSurfaceRequest,
            originalBitmap = originalBitmap,
            imgCutout = imgCutout,
            exifData = exifData,
            imgFileName = imgFileName
        )
}
