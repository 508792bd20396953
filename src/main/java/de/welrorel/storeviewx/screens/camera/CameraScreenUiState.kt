package de.welrorel.storeviewx.screens.camera

import android.graphics.Bitmap
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.SessionConfig

/**
 * Compose the "UI state" from the "source of truth" to show status of the camera viewmodel
 */
data class CameraScreenUiState(
    // the current session config
    val sessionConfig: SessionConfig?,
    val cameraProvider: ProcessCameraProvider?,

    // the main preview surface for the camera
    val surfaceRequest: SurfaceRequest?,

    // the surface for the overlay preview which displays a (hopefully) full view of the image being taken
    val zoomPreviewSurfaceRequest: SurfaceRequest?,

    // the image data taken by the camera
    val originalBitmap: Bitmap?,
    // the image cutout used for the preview
    val imgCutout: Bitmap?,
    // the exif data from the image
    val exifData: CustomImageExifData?,
    // the filename of the image being taken
    val imgFileName: String?,
)
