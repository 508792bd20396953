package de.welrorel.storeviewx.screens.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import android.widget.Toast

import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import de.welrorel.storeviewx.R
import de.welrorel.storeviewx.StoreViewX
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.util.cells.CellHelper
import de.welrorel.storeviewx.util.config.ConfigHelper
import de.welrorel.storeviewx.util.imageQA.ImageQA
import de.welrorel.storeviewx.util.imageQA.ImageQA.Companion.QAResult
import de.welrorel.storeviewx.util.localization.LocalizationHelper
import de.welrorel.storeviewx.util.result.ResultManager
import de.welrorel.storeviewx.util.sensors.SensorHelper

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@HiltViewModel
class CameraViewModel @Inject constructor(
    @ApplicationContext
    val context: Context,
    private val configHelper: ConfigHelper,
    private val cellHelper: CellHelper,
    private val resultManager: ResultManager,
    val sensorHelper: SensorHelper
) : ViewModel() {

    private val state = MutableStateFlow(CameraViewModelState())
    /**
     * Eagerly keeps uiState.value current even without a UI collector; updateSessionConfig reads
     * it.
     */
    var uiState: StateFlow<CameraScreenUiState> = state.map(CameraViewModelState::toUiState)
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            state.value.toUiState()
        )

    private val cameraPreviewUseCase = Preview.Builder()
        .setTargetResolution(Size(StoreViewX.TARGET_IMAGE_RESOLUTION_WIDTH, StoreViewX.TARGET_IMAGE_RESOLUTION_HEIGHT))
        .build()


    private val imageCaptureUseCase = ImageCapture.Builder()
        .setTargetResolution(Size(StoreViewX.TARGET_IMAGE_RESOLUTION_WIDTH, StoreViewX.TARGET_IMAGE_RESOLUTION_HEIGHT))
        .build()

    private val sessionConfigObserver = Observer<SessionConfig?> { sessionConfig ->
        state.update { it.copy(sessionConfig = sessionConfig) }
    }

    init {
        LocalizationHelper.setupLocalizedContext(context)
        // Every config change is mirrored into the state so distance and zoom can be read without
        // the helper.
        configHelper.sessionConfig.observeForever(sessionConfigObserver)
        viewModelScope.launch {
            val cameraProviderInstance = ProcessCameraProvider.awaitInstance(context)
            state.update { it.copy(cameraProvider = cameraProviderInstance) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        configHelper.sessionConfig.removeObserver(sessionConfigObserver)
        // Releases the camera when the ViewModel goes away, whether or not a capture unbound it
        // already.
        state.value.cameraProvider?.unbindAll()
    }

    fun conclude(resultCode: Int) {
        // pass the result on to the result manager
        resultManager.setResult(resultCode = resultCode, resultData = Intent())
    }

    private fun updateSessionConfig(zoomRatio: Float, distance: SessionConfig.DistanceConfig) {
        uiState.value.sessionConfig?.copy(distance = distance, zoomRatio = zoomRatio)?.let {
            // write the updated config to the state and to the config helper
            state.update { viewModelState -> viewModelState.copy(sessionConfig = it) }
            configHelper.setConfig(it)
        }
    }

    fun setupCamera(
        lifecycleOwner: LifecycleOwner
    ): CameraControl? {
        // first, unbind the CameraProvider
        state.value.cameraProvider?.unbindAll()

        // set the surface provider of the preview use case
        cameraPreviewUseCase.setSurfaceProvider { newSurfaceRequest ->
            // write the new surfaceRequest to the state
            state.update { it.copy(surfaceRequest = newSurfaceRequest) }
        }

        // Stays null until awaitInstance in init resolves; until then no camera is bound and null
        // is returned.
        state.value.cameraProvider?.let { cameraProvider ->
            val cameraSelector = CameraSelector.Builder()
                .addCameraFilter { cameras ->
                    cameras.filter { it.lensFacing == CameraSelector.LENS_FACING_BACK  }
                }
                .build()

            // bind to the lifecycle and feed the cameraPreview use case into the surfaceProvider
            val camera = cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                cameraPreviewUseCase,
                imageCaptureUseCase
            )
            // return the cameraControl from the camera
            return camera?.cameraControl
        }

        // return null if no camera provider is available
        return null
    }

    fun getAdjacentImages(): Pair<GridElementData?, GridElementData?> {
        // get the already taken images above and left of the currently captured one
        return Pair(cellHelper.adjacentCellTop, cellHelper.adjacentCellLeft)
    }

    fun takePicture(
        isInFlippedLandscapeOrientation: Boolean,
        selectedZoom: Float,
        selectedDistance: SessionConfig.DistanceConfig,
    ) {
        // save the current session config to the config helper to make sure we can retrieve the
        // data later
        updateSessionConfig(zoomRatio = selectedZoom, distance = selectedDistance)

        // capture the image
        imageCaptureUseCase.takePicture(
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    super.onCaptureSuccess(image)

                    val bitmap = image.toBitmap()
                    val rotationDegrees = image.imageInfo.rotationDegrees
                    image.close()

                    // run image quality assessment if enabled
                    if (StoreViewXActivity.isImageQAEnabled) {
                        // This runs on the unrotated bitmap. The callback uses the main executor,
                        // which the Toast requires.
                        runImageQualityAssurance(bitmap = bitmap)
                    }

                    // create transformation matrix for image rotation
                    val degrees: Float = when (rotationDegrees) {
                        // 270 is expressed as -90, which gives the same orientation. Any other
                        // value, including 180, leaves the bitmap unrotated.
                        90 -> 90f
                        270 -> -90f
                        else -> 0f
                    }
                    val rotateMatrix = Matrix()
                    rotateMatrix.postRotate(degrees)

                    // rotate the bitmap according to the assigned rotation degrees
                    val rotatedBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        rotateMatrix,
                        true
                    )

                    // query the GridElementData from cellHelper
                    val (adjacentCellTop, adjacentCellLeft) = getAdjacentImages()
                    // Falls back to 0.0 when no session config has arrived yet.
                    val distance = state.value.sessionConfig?.distance?.toDouble() ?: 0.0

                    // sides with an adjacent image are inset by 20 percent
                    val top: Int = if (adjacentCellTop != null) (rotatedBitmap.height * 0.2f).toInt() else 0
                    // Edges are pixel coordinates: for a 1516x2016 bitmap with both neighbours,
                    // left = 303, right = 1212, top = 403, bottom = 1612. Without a neighbour, a
                    // side spans the whole bitmap.
                    val left: Int = if (adjacentCellLeft != null) (rotatedBitmap.width * 0.2f).toInt() else 0
                    val right: Int = if (adjacentCellLeft != null) (rotatedBitmap.width * 0.8f).toInt() else rotatedBitmap.width
                    val bottom: Int = if (adjacentCellTop != null) (rotatedBitmap.height * 0.8f).toInt() else rotatedBitmap.height

                    // create CustomExifData based on the query results
                    val exifData = CustomImageExifData(
                        distance = distance,
                        top = top,
                        left = left,
                        width = right - left,
                        height = bottom - top,
                        column = cellHelper.currentCoordinates?.colIndex ?: -1,
                        row = cellHelper.currentCoordinates?.rowIndex ?: -1,
                        originalHeight = rotatedBitmap.height,
                        originalWidth = rotatedBitmap.width,
                        zoomRatio = state.value.sessionConfig?.zoomRatio ?: 1.0f
                    )

                    // write the original bitmap to the state and signal the ui that it can display
                    // the loaded bitmap
                    state.update { viewModelState ->
                        viewModelState.copy(
                            originalBitmap = rotatedBitmap,
                            imgCutout = rotatedBitmap,
                            exifData = exifData
                        )
                    }

                    // unbind the camera use cases
                    state.value.cameraProvider?.unbindAll()
                }

                override fun onError(exception: ImageCaptureException) {
                    super.onError(exception)
                    Toast.makeText(context, exception.message, Toast.LENGTH_LONG).show()
                }
            }
        )
    }

    fun runImageQualityAssurance(bitmap: Bitmap) {
        val energyLevel = ImageQA(bitmap).runImageQualityAssurance()

        val toastText = when(energyLevel) {
            QAResult.BLURRY -> context.resources.getString(R.string.image_analysis_toast_too_blurry)
            QAResult.TOO_DARK -> context.resources.getString(R.string.image_analysis_toast_too_dark)
            QAResult.TOO_BRIGHT -> context.resources.getString(R.string.image_analysis_toast_too_bright)
            QAResult.OK -> null
        } ?: return
        val mainText = context.getString(R.string.image_analysis_toast_prefix)
        val completeToastText = "$mainText: $toastText"

        Toast.makeText(context, completeToastText, Toast.LENGTH_LONG).show()
    }

    fun saveImage() {
        val originalBitmap = state.value.originalBitmap ?: return

        // load the current sessions file prefix to keep track of the current session
        val imageFilePrefix = StoreViewXActivity.imageFilePrefix

        // create the filename WITH extension
        val imageName = listOf<Any?>(
            imageFilePrefix,
            cellHelper.currentCoordinates?.rowIndex,
            cellHelper.currentCoordinates?.colIndex
        ).joinToString("_") + ".jpeg"

        // get the current session dir
        val dir = StoreViewXActivity.sessionDir

        val file = File(dir, imageName)
        try {
            file.parentFile?.mkdirs()
            // The stream is closed before ExifInterface opens the file, because saveAttributes
            // rewrites the complete JPEG.
            FileOutputStream(file).use { fos ->
                // save the original bitmap to a new JPEG file
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }

            // retrieve the relevant exif data for the image
            val comment = state.value.exifData?.toJsonString()


            // create a ExifInterface object to transfer the exif data into
            val ei = ExifInterface(file.absolutePath)

            // attach the exif data from the bitmap we created from the ImageProxy object
            ei.setAttribute(ExifInterface.TAG_USER_COMMENT, comment)
            ei.saveAttributes()

            // Only set after the file and its EXIF data were both written; on any exception it
            // stays unchanged.
            state.update { it.copy(imgFileName = imageName) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun onImageCutoutModified(cropPoints: List<Float>, croppedImage: Bitmap) {
        // Crop edits are only accepted after a capture has produced EXIF data.
        if (state.value.exifData == null) return

        val cropDistance = state.value.sessionConfig?.distance?.toDouble() ?: 0.0

        val exifData = state.value.exifData?.copy(
            distance = cropDistance,
            top = cropPoints[1].toInt(),
            left = cropPoints[0].toInt(),
            width = cropPoints[2].toInt() - cropPoints[0].toInt(),
            height = cropPoints[5].toInt() - cropPoints[1].toInt()

        )

        state.update { it.copy(imgCutout = croppedImage, exifData = exifData) }
    }

    fun resetImage() {
        // imgCutout and exifData are kept; the next capture overwrites them.
        state.update { it.copy(originalBitmap = null, imgFileName = null) }
    }
}
