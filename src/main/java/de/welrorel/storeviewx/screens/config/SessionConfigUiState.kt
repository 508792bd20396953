/*
 * Holds the camera provider, preview surface request and stored session config for the config
 * screen; each one may be null.
 */
package de.welrorel.storeviewx.screens.config

import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import de.welrorel.storeviewx.models.SessionConfig

data class SessionConfigUiState(
    val cameraProvider: ProcessCameraProvider?,
    val surfaceRequest: SurfaceRequest?,
    val currentConfig: SessionConfig?
)
