/*
 * Hosts the module's Compose UI. onCreate copies the launching intent's extras into
 * companion-object fields, which other code reads statically, and then composes a NavHost that
 * switches between the grid and camera screens. Results recorded in ResultManager are observed and
 * passed to setResult; OK, module-closed and error codes also finish the activity. Sensor
 * listeners are active only between onResume and onPause, and onDestroy supplies an error result
 * when none was recorded.
 */
package de.welrorel.storeviewx

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Observer
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import de.welrorel.storeviewx.screens.camera.CameraViewModel
import de.welrorel.storeviewx.screens.grid.GridViewModel
import de.welrorel.storeviewx.ui.theme.StoreViewXTheme
import de.welrorel.storeviewx.util.cells.CellHelper
import de.welrorel.storeviewx.util.config.ConfigHelper
import de.welrorel.storeviewx.util.localization.LocalizationHelper
import de.welrorel.storeviewx.util.result.ResultManager
import de.welrorel.storeviewx.util.sensors.SensorHelper
import javax.inject.Inject
import org.opencv.android.OpenCVLoader

@AndroidEntryPoint(ComponentActivity::class)
class StoreViewXActivity : Hilt_StoreViewXActivity() {

    @Inject lateinit var cellHelper: CellHelper
    @Inject lateinit var configHelper: ConfigHelper
    @Inject lateinit var resultManager: ResultManager
    @Inject lateinit var sensorHelper: SensorHelper

    /**
     * Process-wide settings exposed through read-only getters. Only the setters in onCreate write
     * them, so they hold the values from the most recent launch.
     */
    companion object {
        val imageFilePrefix get() = _imageFilePrefix
        val sessionId get() = _sessionId
        val sessionDir get() = _sessionDir
        val bundleName get() = _bundleName
        val language get() = _language
        val seedColor get() = _seedColor
        val isImageQAEnabled get() = _enableImageQA
        val isZoomSelectionEnabled get() = _enableZoomSelection
        val isDistanceSelectionEnabled get() = _enableDistanceSelection
        /**
         * Stays null when the caller sends no language extra. The zoom and distance flags start
         * true and QA starts false, matching the defaults passed to getBooleanExtra below.
         */
        private var _language: String? = null
        private var _imageFilePrefix = ""
        private var _sessionId = ""
        private var _sessionDir = ""
        private var _bundleName = ""
        private var _seedColor = ""
        private var _enableImageQA = false
        private var _enableZoomSelection = true
        private var _enableDistanceSelection = true
    }


    private suspend fun onCreateEffect() {
        configHelper.setupConfig()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setStoragePath()
        setFilePrefix()
        setSessionId()
        setBundleName()
        setLanguage()
        setSeedColor()
        setImageQAEnabled()
        setZoomSelectionEnabled()
        setDistanceSelectionEnabled()
        // This runs after setImageQAEnabled, so the flag already reflects the intent. OpenCV is
        // loaded only when image QA is requested.
        if (isImageQAEnabled) OpenCVLoader.initLocal()
        setContent {
            val gridViewModel: GridViewModel = hiltViewModel()
            val cameraViewModel: CameraViewModel = hiltViewModel()
            val selectedImagePath = remember { mutableStateOf<String?>(null) }
            // The key is constant, so setupConfig runs once when this content enters composition
            // and not again on recomposition.
            LaunchedEffect(true) { onCreateEffect() }
            // Use remember to ensure the observer instance stays consistent across recompositions
            val resultObserver = remember(this@StoreViewXActivity) {
                Observer<ActivityResult> { result ->
                    setResult(result.resultCode, result.data)
                    // Every result is forwarded through setResult. Only these three codes also
                    // finish the activity; any other code leaves it open.
                    when (result.resultCode) {
                        RESULT_OK, StoreViewX.RESULT_CODE__MODULE_CLOSED, StoreViewX.RESULT_CODE__ERROR -> finish()
                    }
                }
            }
            // This runs on each composition of the block, but the remembered observer keeps the
            // registered instance the same.
            resultManager.result.observe(this@StoreViewXActivity, resultObserver)
            StoreViewXTheme {
                StoreViewXContent(gridViewModel, cameraViewModel, selectedImagePath)
            }
        }
    }

    @Composable
    private fun StoreViewXContent(
        gridViewModel: GridViewModel,
        cameraViewModel: CameraViewModel,
        selectedImagePath: MutableState<String?>
    ) {
        val navController = rememberNavController()
        // Both routes receive the view models created in setContent, so leaving and re-entering a
        // screen keeps the same instances. The grid is shown first.
        NavHost(navController = navController, startDestination = "grid") {
            composable("grid") { GridNavDestination(gridViewModel, navController)(this, it) }
            composable("camera") { CameraNavDestination(cameraViewModel, navController)(this, it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Listeners are registered only while the activity is in the foreground and are paired
        // with the unregister call in onPause.
        sensorHelper.registerListeners()
    }

    override fun onPause() {
        super.onPause()
        sensorHelper.unregisterListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // With no recorded result, the caller receives RESULT_CODE__ERROR by default.
        if (resultManager.result.value == null) setResult(StoreViewX.RESULT_CODE__ERROR, Intent())
    }

    private fun setStoragePath() {
        // A missing directory path records an error result, and the observer reacts to that code
        // by finishing. onCreate itself keeps running.
        intent.getStringExtra("cm_cfg_key__photo_dir_path")?.let { _sessionDir = it } ?: closeWithError()
    }

    private fun setFilePrefix() {
        intent.getStringExtra("cm_cfg_key__photo_filename_prefix")?.let { _imageFilePrefix = it } ?: closeWithError()
    }

    private fun setSessionId() {
        intent.getStringExtra("cm_cfg_key__session_id")?.let { _sessionId = it } ?: closeWithError()
    }

    private fun setBundleName() {
        // The session title is optional and becomes an empty string when absent.
        _bundleName = intent.getStringExtra("cm_cfg_key__session_title") ?: ""
    }

    private fun setLanguage() {
        // Stored before setupLocalizedContext is called with this activity.
        _language = intent.getStringExtra("cm_cfg_key__module_language")
        LocalizationHelper.setupLocalizedContext(this)
    }

    private fun setSeedColor() {
        // Falls back to a fixed ARGB hex string when no seed color is supplied.
        _seedColor = intent.getStringExtra("cm_cfg_key__seed_color") ?: "#FF0D5CAB"
    }

    private fun setImageQAEnabled() {
        _enableImageQA = intent.getBooleanExtra("cm_cfg_key__enable_image_qa", false)
    }

    private fun setZoomSelectionEnabled() {
        _enableZoomSelection = intent.getBooleanExtra("cm_cfg_key__enable_zoom_selection", true)
    }

    private fun setDistanceSelectionEnabled() {
        _enableDistanceSelection = intent.getBooleanExtra("cm_cfg_key__enable_distance_selection", true)
    }

    /**
     * Only records the error code with an empty intent. Finishing happens through the result
     * observer.
     */
    private fun closeWithError() {
        resultManager.setResult(StoreViewX.RESULT_CODE__ERROR, Intent())
    }
}
