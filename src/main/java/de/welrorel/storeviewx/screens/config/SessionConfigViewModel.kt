/*
 * Backs the session configuration screen by keeping one mutable state and mapping it into a UI
 * state flow. On creation it waits for the process camera provider and stores it. Only after that
 * does it start copying the persisted session config into the same state. Zoom values and the
 * preview binding read the stored provider, so they return empty or null until it is set. Saving a
 * config is handed to the config helper and does not touch the state directly.
 */
package de.welrorel.storeviewx.screens.config

import android.content.Context
import android.util.Size

import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import de.welrorel.storeviewx.StoreViewX
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.util.config.ConfigHelper

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class SessionConfigViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val configHelper: ConfigHelper
) : ViewModel() {
    val state = MutableStateFlow(SessionConfigViewModelState())
    /**
     * Sharing starts eagerly and is seeded with the mapped initial state, so collectors get a
     * value even before the provider arrives.
     */
    val uiState: StateFlow<SessionConfigUiState> = state.map(SessionConfigViewModelState::toUiState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    /**
     * One preview use case is kept and re-bound on each setup instead of being rebuilt.
     */
    private val zoomPreviewUseCase: Preview = Preview.Builder().setTargetResolution(Size(StoreViewX.TARGET_IMAGE_RESOLUTION_WIDTH, StoreViewX.TARGET_IMAGE_RESOLUTION_HEIGHT)).build()

    private val currentConfigObserver = Observer<SessionConfig?> { r ->
        state.update { it.copy(currentConfig = r) }
    }

    init {
        viewModelScope.launch {
            val provider = ProcessCameraProvider.awaitInstance(context)
            state.update { it.copy(cameraProvider = provider) }
            // Because this runs after the provider is stored, config updates never reach the state
            // while cameraProvider is still null. The observer is not tied to a lifecycle, so
            // onCleared has to detach it.
            configHelper.sessionConfig.observeForever(currentConfigObserver)
        }
    }

    override fun onCleared() {
        super.onCleared()
        configHelper.sessionConfig.removeObserver(currentConfigObserver)
    }

    fun setConfig(
        orientationConfig: SessionConfig.OrientationConfig,
        distanceConfig: SessionConfig.DistanceConfig,
        zoom: Float
    ) {
        configHelper.persistConfig(
            SessionConfig(
                StoreViewXActivity.sessionId,
                orientationConfig,
                distanceConfig,
                zoom
            )
        )
    }

    fun getCameraInfos(): List<Float> {
        val cP = state.value.cameraProvider ?: return emptyList()
        val caINfos = cP.availableCameraInfos ?: return emptyList()

        // The list always holds 1.0. Each back camera whose minimum ratio is not 1 adds its ratio,
        // and duplicates are kept. For example, a back lens with a minimum of 0.5 gives [0.5, 1.0]
        // after sorting.
        val zoomValues = arrayListOf<Float>(1.0f)
        if (StoreViewXActivity.isZoomSelectionEnabled) {
            caINfos.filter { it.lensFacing == CameraSelector.LENS_FACING_BACK }.let { camT ->
                 camT.forEach { cm ->
                     if (cm.zoomState.value != null && cm.zoomState.value?.minZoomRatio != 1f) zoomValues.add(cm.zoomState.value!!.minZoomRatio)
                 }
            }
        }
        return zoomValues.sorted()
    }

    fun setupZoomPreview(lifecycleOwner: LifecycleOwner): CameraControl? {
        val cP = state.value.cameraProvider
        // Unbinding first leaves the preview as the only bound use case when it is bound again.
        cP?.unbindAll()

        // Surface requests are stored in the state so the UI can answer them with a surface.
        zoomPreviewUseCase.setSurfaceProvider { request ->
            state.update { it.copy(surfaceRequest = request) }
        }
        // Null is returned when there is no provider or binding throws, for example when no back
        // camera passes the filter.
        return try {
            state.value.cameraProvider?.bindToLifecycle(
                lifecycleOwner,
                CameraSelector.Builder()
                    .addCameraFilter {
                        it.filter {
                            it.lensFacing == CameraSelector.LENS_FACING_BACK
                        }
                    }
                    .build(),
                zoomPreviewUseCase
            )?.cameraControl
        } catch (_: Exception) {
            null
        }
    }
}
