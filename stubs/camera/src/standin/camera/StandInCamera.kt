/*
 * Stand-in for the device's back camera (Robolectric has no camera device; CameraX's camera-testing is not
 * served). A CameraX camera implementation, set up with ProcessCameraProvider.configureInstance in place of
 * the Camera2 one a device uses: the app's own CameraX calls run unchanged. It is one back camera with a
 * fixed lens (zoom 1) and no flash; the preview gets its SurfaceRequest, and each still capture writes a
 * generated JPEG picture (a colour field with the shot number) to ImageCapture's image reader.
 * Set up by the tests and the start command (src/test); not part of the app.
 */
package standin.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.Range
import android.util.Rational
import android.util.Size
import android.view.Surface
import androidx.camera.core.CameraIdentifier
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.DynamicRange
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.ImageReaderProxyProvider
import androidx.camera.core.ImmutableImageInfo
import androidx.camera.core.TorchState
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.core.concurrent.CameraCoordinator
import androidx.camera.core.impl.AttachedSurfaceInfo
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CameraControlInternal
import androidx.camera.core.impl.CameraDeviceSurfaceManager
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInfoInternal
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.ConstantObservable
import androidx.camera.core.impl.EncoderProfilesProvider
import androidx.camera.core.impl.ImageCaptureConfig
import androidx.camera.core.impl.ImageReaderProxy
import androidx.camera.core.impl.LiveDataObservable
import androidx.camera.core.impl.MutableOptionsBundle
import androidx.camera.core.impl.Observable
import androidx.camera.core.impl.OptionsBundle
import androidx.camera.core.impl.Quirks
import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.StreamUseCase
import androidx.camera.core.impl.SurfaceConfig
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.Timebase
import androidx.camera.core.impl.UseCaseConfig
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.impl.stabilization.VideoStabilization
import androidx.camera.core.impl.utils.CameraOrientationUtil
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.core.internal.ImmutableZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor

object StandInCamera {

    private const val ID = "0"
    /** Sensor size, upright in the device's natural (portrait) orientation. */
    private val SENSOR = Size(1512, 2016)
    private val readers = mutableMapOf<Surface, Reader>()
    private var shots = 0

    /** Makes this camera the one CameraX finds; forgets a CameraX set up earlier in the process. */
    fun install() {
        ProcessCameraProvider.shutdown()
        ProcessCameraProvider.configureInstance(
            CameraXConfig.Builder()
                .setCameraFactoryProvider { _, _, _, _, _, _ -> Factory() }
                .setDeviceSurfaceManagerProvider { _, _, _ -> SurfaceManager }
                .setUseCaseConfigFactoryProvider { Defaults }
                .build()
        )
    }

    /** The picture of one shot, as the camera's JPEG encoder hands it over. */
    private fun picture(width: Int, height: Int): ByteArray {
        shots++
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.HSVToColor(floatArrayOf(shots * 67f % 360, 0.5f, 0.9f)))
        canvas.drawText("#$shots", width / 10f, height / 2f, Paint().apply { textSize = height / 8f })
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    private class Factory : CameraFactory {
        private val camera = Camera()
        override fun getCamera(cameraId: String): CameraInternal = camera
        override fun getAvailableCameraIds() = setOf(ID)
        override fun getCameraCoordinator(): CameraCoordinator = Coordinator
        override fun getCameraManager(): Any? = null
        override fun getCameraPresenceSource(): Observable<List<CameraIdentifier>> =
            ConstantObservable.withValue(listOf(CameraIdentifier.Factory.create(ID)))
        override fun onCameraIdsUpdated(cameraIds: List<String>) {}
    }

    /** A single camera: nothing runs concurrently. */
    private object Coordinator : CameraCoordinator {
        override fun getConcurrentCameraSelectors() = emptyList<List<CameraSelector>>()
        override fun getActiveConcurrentCameraInfos() = emptyList<CameraInfo>()
        override fun setActiveConcurrentCameraInfos(cameraInfos: List<CameraInfo>) {}
        override fun getPairedConcurrentCameraId(cameraId: String): String? = null
        override fun getCameraOperatingMode() = CameraCoordinator.CAMERA_OPERATING_MODE_SINGLE
        override fun setCameraOperatingMode(cameraOperatingMode: Int) {}
        override fun addListener(listener: CameraCoordinator.ConcurrentCameraModeListener) {}
        override fun removeListener(listener: CameraCoordinator.ConcurrentCameraModeListener) {}
        override fun shutdown() {}
        override fun onCamerasUpdated(cameraIds: List<String>) {}
    }

    private class Camera : CameraInternal {
        private val state = LiveDataObservable<CameraInternal.State>().apply { postValue(CameraInternal.State.CLOSED) }
        private val info = Info()
        private val control = Control()

        private fun moveTo(newState: CameraInternal.State, type: CameraState.Type) {
            state.postValue(newState)
            info.cameraState.postValue(CameraState.create(type))
        }

        override fun open() = moveTo(CameraInternal.State.OPEN, CameraState.Type.OPEN)
        override fun close() = moveTo(CameraInternal.State.CLOSED, CameraState.Type.CLOSED)
        /**
         * The returned future is already complete and the camera state is left as it was, whereas
         * CameraX's Camera2 camera closes the device before its release future completes.
         */
        override fun release(): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun getCameraState() = state

        /** The capture session starts at once: the use cases' streams need no device to be set up. */
        override fun attachUseCases(useCases: Collection<UseCase>) {
            // Every use case's session starts here, on the calling thread, before the posted OPEN
            // state is seen. With Camera2 the session starts only after the device has opened
            // asynchronously.
            open()
            useCases.forEach {
                it.onCameraControlReady()
                it.onSessionStart()
            }
        }

        override fun detachUseCases(useCases: Collection<UseCase>) = useCases.forEach { it.onSessionStop() }
        override fun getCameraControlInternal(): CameraControlInternal = control
        override fun getCameraInfoInternal(): CameraInfoInternal = info
        override fun onUseCaseActive(useCase: UseCase) {}
        override fun onUseCaseInactive(useCase: UseCase) {}
        override fun onUseCaseUpdated(useCase: UseCase) {}
        override fun onUseCaseReset(useCase: UseCase) {}
    }

    private class Info : CameraInfoInternal {
        val cameraState = MutableLiveData(CameraState.create(CameraState.Type.CLOSED))
        private val zoom = MutableLiveData(ImmutableZoomState.create(1f, 1f, 1f, 0f))

        override fun getCameraId() = ID
        override fun getCameraCharacteristics(): Any = this
        override fun getPhysicalCameraCharacteristics(physicalCameraId: String): Any? = null
        override fun addSessionCaptureCallback(executor: Executor, callback: CameraCaptureCallback) {}
        override fun removeSessionCaptureCallback(callback: CameraCaptureCallback) {}
        override fun getCameraQuirks() = Quirks(emptyList())
        override fun getEncoderProfilesProvider(): EncoderProfilesProvider = EncoderProfilesProvider.EMPTY
        override fun getTimebase() = Timebase.UPTIME
        override fun getSupportedOutputFormats() = setOf(ImageFormat.JPEG, ImageFormat.PRIVATE)
        override fun getSupportedResolutions(format: Int) = listOf(SENSOR)
        override fun getSupportedHighResolutions(format: Int) = emptyList<Size>()
        override fun getSupportedDynamicRanges() = setOf(DynamicRange.SDR)
        override fun isHighSpeedSupported() = false
        override fun getSupportedHighSpeedFrameRateRanges() = emptySet<Range<Int>>()
        override fun getSupportedHighSpeedFrameRateRangesFor(size: Size) = emptySet<Range<Int>>()
        override fun getSupportedHighSpeedResolutions() = emptyList<Size>()
        override fun getSupportedHighSpeedResolutionsFor(fpsRange: Range<Int>) = emptyList<Size>()
        override fun getSensorRect() = Rect(0, 0, SENSOR.width, SENSOR.height)
        override fun isPreviewStabilizationSupported() = false
        override fun isVideoStabilizationSupported() = false
        override fun getSensorRotationDegrees() = 0
        override fun getSensorRotationDegrees(relativeRotation: Int) = CameraOrientationUtil.getRelativeImageRotation(
            CameraOrientationUtil.surfaceRotationToDegrees(relativeRotation), 0, true)
        override fun hasFlashUnit() = false
        override fun getTorchState(): LiveData<Int> = MutableLiveData(TorchState.OFF)
        override fun getZoomState(): LiveData<ZoomState> = zoom
        override fun getExposureState(): ExposureState = Exposure
        override fun getCameraState(): LiveData<CameraState> = cameraState
        /**
         * Code that checks the implementation type sees a fake camera here, not
         * IMPLEMENTATION_TYPE_CAMERA2.
         */
        override fun getImplementationType() = CameraInfo.IMPLEMENTATION_TYPE_FAKE
        override fun getCameraSelector() = CameraSelector.DEFAULT_BACK_CAMERA
        override fun getLensFacing() = CameraSelector.LENS_FACING_BACK
    }

    private object Exposure : ExposureState {
        override fun getExposureCompensationIndex() = 0
        override fun getExposureCompensationRange() = Range(0, 0)
        override fun getExposureCompensationStep(): Rational = Rational.ZERO
        override fun isExposureCompensationSupported() = false
    }

    private class Control : CameraControlInternal {
        private var flashMode = 0

        override fun getFlashMode() = flashMode
        override fun setFlashMode(flashMode: Int) { this.flashMode = flashMode }
        override fun addZslConfig(sessionConfigBuilder: SessionConfig.Builder) {}
        override fun clearZslConfig() {}
        override fun setZslDisabledByUserCaseConfig(disabled: Boolean) {}
        override fun isZslDisabledByByUserCaseConfig() = true
        override fun getSessionConfig(): SessionConfig = SessionConfig.defaultEmptySessionConfig()
        override fun addInteropConfig(config: Config) {}
        override fun clearInteropConfig() {}
        override fun getInteropConfig(): Config = OptionsBundle.emptyBundle()
        override fun enableTorch(torch: Boolean): ListenableFuture<Void> =
            Futures.immediateFailedFuture(IllegalStateException("no flash unit"))
        override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
            Futures.immediateFuture(FocusMeteringResult.emptyInstance())
        override fun cancelFocusAndMetering(): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setZoomRatio(ratio: Float): ListenableFuture<Void> = setLinearZoom(if (ratio == 1f) 0f else -1f)
        /**
         * Any linear zoom other than 0 fails here, including 1 and the values between. CameraX's
         * Camera2 control accepts the whole 0 to 1 range, and a fixed lens maps all of it to ratio
         * 1.
         */
        override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> =
            if (linearZoom == 0f) Futures.immediateFuture(null)
            else Futures.immediateFailedFuture(IllegalArgumentException("fixed lens: zoom 1 only"))
        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> =
            Futures.immediateFailedFuture(IllegalArgumentException("no exposure compensation"))

        /** Each capture writes one picture to each of its image readers, then reports the capture done. */
        override fun submitStillCaptureRequests(
            captureConfigs: List<CaptureConfig>, captureMode: Int, flashType: Int
        ): ListenableFuture<List<Void?>> {
            // Runs synchronously: pictures are queued and every callback fires before the future
            // is returned, where Camera2 captures asynchronously.
            for (config in captureConfigs) {
                config.cameraCaptureCallbacks.forEach { it.onCaptureStarted(config.id) }
                for (surface in config.surfaces) {
                    // Only surfaces of a Reader made by Defaults get a picture. Any other surface,
                    // the preview's included, receives nothing.
                    readers[surface.surface.get()]?.deliver()
                }
                // The completed result carries no capture metadata.
                config.cameraCaptureCallbacks.forEach { it.onCaptureCompleted(config.id, CameraCaptureResult.EmptyCameraCaptureResult()) }
            }
            return Futures.immediateFuture(captureConfigs.map { null })
        }
    }

    /** Hands out the sensor size for every stream the use cases ask for. */
    private object SurfaceManager : CameraDeviceSurfaceManager {
        override fun transformSurfaceConfig(
            cameraMode: Int, cameraId: String, imageFormat: Int, size: Size, streamUseCase: StreamUseCase
        ) = SurfaceConfig.create(SurfaceConfig.getConfigType(imageFormat), SurfaceConfig.ConfigSize.PREVIEW)

        /**
         * Each new use case takes its first supported size, or SENSOR if it has none, at 30 fps,
         * and no stream combination is rejected. Camera2's surface manager throws
         * IllegalArgumentException for an unsupported combination.
         */
        override fun getSuggestedStreamSpecs(
            cameraMode: Int, cameraId: String, existingSurfaces: List<AttachedSurfaceInfo>,
            newUseCaseConfigsSupportedSizeMap: Map<UseCaseConfig<*>, List<Size>>,
            videoStabilization: VideoStabilization, hasVideoCapture: Boolean,
            isFeatureComboInvocation: Boolean, findMaxSupportedFrameRate: Boolean
        ) = SurfaceStreamSpecQueryResult(
            newUseCaseConfigsSupportedSizeMap.mapValues { StreamSpec.builder(it.value.firstOrNull() ?: SENSOR).build() },
            existingSurfaces.associateWith { StreamSpec.builder(it.size).build() },
            30
        )

        override fun onCamerasUpdated(cameraIds: List<String>) {}
    }

    /** What Camera2Config's defaults give each use case, and image readers that this camera writes to. */
    private object Defaults : UseCaseConfigFactory {
        override fun getConfig(captureType: UseCaseConfigFactory.CaptureType, captureMode: Int): Config =
            MutableOptionsBundle.create().apply {
                insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig())
                insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, SessionConfig.OptionUnpacker { _, _, _ -> })
                insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.defaultEmptyCaptureConfig())
                insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, CaptureConfig.OptionUnpacker { _, _ -> })
                if (captureType == UseCaseConfigFactory.CaptureType.IMAGE_CAPTURE) {
                    insertOption(ImageCaptureConfig.OPTION_IMAGE_READER_PROXY_PROVIDER,
                        ImageReaderProxyProvider { width, height, format, maxImages, _ -> Reader(width, height, format, maxImages) })
                }
            }
    }

    /** An image reader in memory; the camera writes its pictures here. */
    private class Reader(
        private val width: Int, private val height: Int, private val format: Int, private val maxImages: Int
    ) : ImageReaderProxy {
        private val surface = Surface(SurfaceTexture(false))
        private val images = ArrayDeque<ImageProxy>()
        private var listener: ImageReaderProxy.OnImageAvailableListener? = null
        private var executor: Executor? = null

        init {
            readers[surface] = this
        }

        fun deliver() {
            // Rotation is always 0 and the timestamp is uptime in nanoseconds.
            val info = ImmutableImageInfo.create(TagBundle.emptyBundle(), SystemClock.uptimeMillis() * 1_000_000, 0, Matrix(), 0)
            // The queue has no bound. Unlike Android's ImageReader, which throws
            // IllegalStateException when more than maxImages images are acquired, this reader
            // never checks maxImages.
            synchronized(images) { images.addLast(Picture(width, height, picture(width, height), info)) }
            val listener = listener ?: return
            executor?.execute { listener.onImageAvailable(this) }
        }

        override fun acquireLatestImage(): ImageProxy? = synchronized(images) {
            // Older images are dropped without being closed. ImageReader closes them.
            images.lastOrNull().also { images.clear() }
        }

        override fun acquireNextImage(): ImageProxy? = synchronized(images) { images.removeFirstOrNull() }

        override fun close() {
            readers.remove(surface)
        }

        override fun getHeight() = height
        override fun getWidth() = width
        override fun getImageFormat() = format
        override fun getMaxImages() = maxImages
        override fun getSurface() = surface

        override fun setOnImageAvailableListener(listener: ImageReaderProxy.OnImageAvailableListener, executor: Executor) {
            this.listener = listener
            this.executor = executor
        }

        override fun clearOnImageAvailableListener() {
            listener = null
        }
    }

    /** A JPEG image: one plane holding the encoded bytes. */
    private class Picture(
        private val width: Int, private val height: Int, private val jpeg: ByteArray, private val info: ImageInfo
    ) : ImageProxy {
        private var cropRect = Rect(0, 0, width, height)

        /**
         * Closing does nothing, so the image and its buffer stay readable afterwards. An image
         * from ImageReader is returned to its reader when closed.
         */
        override fun close() {}
        override fun getCropRect() = cropRect
        override fun setCropRect(rect: Rect?) { cropRect = rect ?: Rect(0, 0, width, height) }
        override fun getFormat() = ImageFormat.JPEG
        override fun getHeight() = height
        override fun getWidth() = width
        override fun getImageInfo() = info
        /**
         * Always null here. A proxy backed by ImageReader returns its Image.
         */
        override fun getImage(): android.media.Image? = null

        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(jpeg)
        })
    }
}
