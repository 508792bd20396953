/*
 * Holds the config screen's inputs: the camera provider, the pending preview surface request and
 * the persisted session config. Each is null until supplied, and each passes unchanged into the UI
 * state.
 */
package de.welrorel.storeviewx.screens.config

import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider

import de.welrorel.storeviewx.models.SessionConfig

data class SessionConfigViewModelState(
    val cameraProvider: ProcessCameraProvider? = null,
    val surfaceRequest: SurfaceRequest? = null,
    val currentConfig: SessionConfig? = null
) {
    fun toUiState(): SessionConfigUiState = SessionConfigUiState(
        cameraProvider,
        surfaceRequest,
        currentConfig
    )
}
