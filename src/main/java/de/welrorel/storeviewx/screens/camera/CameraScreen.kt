/*
 * Shows a CameraX viewfinder while the view model's state holds no image, and a crop view once it
 * holds an original bitmap. Orientation and tilt readings from the view model's sensor helper set
 * remembered flags. These flags choose between the guide overlay with the capture row and the
 * invalid-position overlay. The bottom bar sets the zoom ratio and distance, which live in local
 * state and go to the capture row. Confirming a crop hands the crop points and bitmap to the view
 * model and saves. Once the state holds a file name, it goes to the previous back stack entry and
 * the screen pops.
 */
package de.welrorel.storeviewx.screens.camera

import androidx.activity.compose.BackHandler
import androidx.camera.compose.CameraXViewfinder
import androidx.camera.core.CameraControl
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.canhub.cropper.CropImageView
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import de.welrorel.storeviewx.models.SessionConfig.DistanceConfig
import de.welrorel.storeviewx.models.SessionConfig.DistanceConfig.ONE_POINT_ZERO
import de.welrorel.storeviewx.models.SessionConfig.OrientationConfig
import de.welrorel.storeviewx.screens.camera.subscreens.AdjacentImageOverlay
import de.welrorel.storeviewx.screens.camera.subscreens.CameraPermissionRequest
import de.welrorel.storeviewx.screens.camera.subscreens.InvalidDevicePositionOverlay
import de.welrorel.storeviewx.screens.crop.CropScreen
import de.welrorel.storeviewx.uiElements.ConfigBottomBar
import de.welrorel.storeviewx.util.NullCroppedImageException
import kotlinx.coroutines.launch

@OptIn(ExperimentalPermissionsApi::class, ExperimentalMaterial3Api::class)
@Composable
fun CameraScreen(
    viewModel: CameraViewModel,
    navController: NavController
) {
    // The State holder is kept beside the delegated value because helpers below take the holder
    // and read the state current when they run, not a copy from this composition.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState by uiStateHolder
    val context = LocalContext.current

    val scope = rememberCoroutineScope()

    val owner = LocalLifecycleOwner.current
    // Collected as state so the resume effect below runs again on every lifecycle state change.
    val lifecycleState by owner.lifecycle.currentStateFlow.collectAsState()

    // Filled by setupCamera and null until then; every zoom call goes through ?. and so does
    // nothing before the camera is set up.
    val cameraControl = remember { mutableStateOf<CameraControl?>(null) }
    val cameraPermissionState = rememberPermissionState(android.Manifest.permission.CAMERA)

    // When false, the viewfinder and both position overlays are left out. The same state object
    // goes to the back flow and the confirm button.
    val displayCameraSurface = remember {
        mutableStateOf(true)
    }
    //first is the zoomRatio
    //second is the selected distance
    val (selectedZoomRatio, selectedDistance) = remember {
        // Starts at zoom 1 and ONE_POINT_ZERO; remember without keys keeps both for as long as the
        // screen stays composed.
        Pair(mutableFloatStateOf(1F), mutableStateOf(ONE_POINT_ZERO))
    }
    // Remembered once so the bottom bar always gets the same lambda. Writing both states
    // recomposes the viewfinder branch, which then applies the new zoom.
    val updateZoomAndDistance: (Float, DistanceConfig) -> Unit = remember {
        { zoomRatio: Float, distance: DistanceConfig ->
            selectedZoomRatio.floatValue = zoomRatio
            selectedDistance.value = distance
        }
    }

    // deviceOrientation keeps the last raw angle from the sensor helper. imageOrientation is only
    // passed on to the capture row here.
    val deviceOrientation = remember { mutableIntStateOf(0) }
    val imageOrientation = remember { mutableIntStateOf(0) }
    val isInFlippedLandscapeOrientation = remember { mutableStateOf(false) }
    val isDeviceInValidPosition = remember { mutableStateOf(false) }
    val isDeviceInUpwardsPosition = remember { mutableStateOf(true) }
    // Until the first readings arrive, the position counts as invalid and as upward, so the
    // invalid-position overlay shows.
    val deviceTilt = remember { mutableFloatStateOf(0F) }

    // One CropImageView per context, shared by CropScreen and the callbacks, so cropPoints and
    // getCroppedImage read what the user set in that view.
    val view = remember(context) { CropImageView(context) }
    val onCropDone = remember(viewModel, view) {
        {
            val coordinates = view.cropPoints.toList()
            // A null crop throws before the view model is called, so onImageCutoutModified and
            // saveImage only ever run with a bitmap.
            val bitmap = view.getCroppedImage() ?: throw NullCroppedImageException()
            viewModel.onImageCutoutModified(coordinates, bitmap)
            viewModel.saveImage()
        }
    }

    val onRetakeImageRequest = remember(viewModel) {
        { viewModel.resetImage() }
    }

    // device orientation angles (degrees) accepted for each capture orientation
    val acceptedOrientationsPortrait = (0..5).toList() + (355..360).toList()
    // Both ends are inclusive: portrait takes 0–5 and 355–360, landscape 85–95 and 265–275. The
    // lists are rebuilt on each composition, but they are equal by content, so they do not change
    // the remember keys below.
    val acceptedOrientationsLandscape = (85..95).toList() + (265..275).toList()

    val deviceOrientationObserver = remember(
        uiState,
        acceptedOrientationsPortrait,
        acceptedOrientationsLandscape
    ) {
        // In LANDSCAPE, 270 is valid and above 180, so the flipped flag turns true. 90 is valid
        // with the flag false, and 100 is invalid. PORTRAIT always clears the flag. With no
        // session config or orientation, only the raw angle is stored.
        Observer<Int> { orientation ->
            deviceOrientation.intValue = orientation
            when (uiState.sessionConfig?.orientation) {
                OrientationConfig.PORTRAIT -> {
                    isDeviceInValidPosition.value =
                        acceptedOrientationsPortrait.contains(orientation)
                    isInFlippedLandscapeOrientation.value = false
                }

                OrientationConfig.LANDSCAPE -> {
                    isDeviceInValidPosition.value =
                        acceptedOrientationsLandscape.contains(orientation)
                    isInFlippedLandscapeOrientation.value = orientation > 180
                }

                else -> {}
            }
        }
    }

    val deviceTiltObserver =
        remember {
            Observer<Float> { tilt ->
                deviceTilt.floatValue = tilt
                // The window runs from -1.0 to 1.8 inclusive. A tilt of 2.0 counts as not upward
                // and brings up the invalid-position overlay.
                isDeviceInUpwardsPosition.value = tilt >= -1.0 && tilt <= 1.8
            }
        }

    // observeForever is not bound to a lifecycle, so these observers stay registered until
    // removed. The same two observer objects are passed to CameraScreenDispose in the
    // DisposableEffect below.
    LaunchedEffect(context) {
        viewModel.sensorHelper.currentOrientationValue.observeForever(deviceOrientationObserver)
        viewModel.sensorHelper.currentTiltValue.observeForever(deviceTiltObserver)
    }

    val originalBitmap = uiState.originalBitmap
    // Keyed on the bitmap, so the camera is set up again whenever it becomes null: on first entry
    // and after a retake.
    LaunchedEffect(originalBitmap) {
        if (uiState.originalBitmap == null) {
            cameraControl.value = viewModel.setupCamera(owner)
        }
    }

    val imgFileName = uiState.imgFileName
    LaunchedEffect(imgFileName) {
        // The file name is stored under "img-file-path" in the previous entry's saved state before
        // popping. The reset afterwards clears the image from this view model's state.
        if (uiState.imgFileName != null) {
            navController.previousBackStackEntry?.savedStateHandle?.set(
                "img-file-path",
                uiState.imgFileName
            )
            navController.popBackStack()
            viewModel.resetImage()
        }
    }

    // Each return to RESUMED reapplies the session config's zoom, or 1 when it is missing. A held
    // bitmap whose crop view yields no cropped image is dropped, so the user retakes it.
    LaunchedEffect(lifecycleState) {
        if (lifecycleState == Lifecycle.State.RESUMED) {
            cameraControl.value?.setZoomRatio(uiState.sessionConfig?.zoomRatio ?: 1F)
            if (uiState.originalBitmap != null && view.getCroppedImage() == null) {
                onRetakeImageRequest()
            }
        }
    }

    DisposableEffect(context) {
        CameraScreenDispose(
            viewModel,
            deviceOrientationObserver,
            deviceTiltObserver,
            uiStateHolder
        )
    }

    // With more than one grid history entry, the confirmation runs in a coroutine. With one, none,
    // or no session config, conclude(101) runs at once.
    BackHandler(enabled = true) {
        if ((uiState.sessionConfig?.gridHistory?.size ?: 0) > 1)
            scope.launch {
                cameraPopBackConfirm(
                    displayCameraSurface,
                    viewModel,
                    navController,
                    uiStateHolder
                )
            }
        else {
            viewModel.conclude(101)
        }
    }

    // The zoom and distance pickers can be changed only before the first image: the grid history
    // has one entry (a missing history counts as one) and no image has been captured.
    Scaffold(
        modifier = Modifier
            .fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { CameraScreenTitle() },
                navigationIcon = {
                    CameraBackButton(
                        uiStateHolder,
                        scope,
                        viewModel,
                        navController,
                        displayCameraSurface
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors().copy(containerColor = MaterialTheme.colorScheme.primary)
            )
        },
        bottomBar = {
            ConfigBottomBar(
                config = uiState.sessionConfig,
                enableConfigChanges = (uiState.sessionConfig?.gridHistory?.size
                    ?: 1) == 1 && uiState.originalBitmap == null,
                onConfigValuesChanged = updateZoomAndDistance
            )
        },
        floatingActionButton = {
            CameraConfirmFab(onCropDone, uiStateHolder, displayCameraSurface)
        },
        content = { paddingValues ->
            uiState.cameraProvider?.let {
                // Fills the area inside the Scaffold padding. The permission check runs only after
                // a camera provider exists.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (cameraPermissionState.status.isGranted) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.BottomCenter
                        ) {
                            // No bitmap means capture mode. Otherwise the crop screen shows, and
                            // only when EXIF data is also present.
                            if (uiState.originalBitmap == null) {
                                uiState.surfaceRequest?.let { surfaceRequest ->
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(Color.Black),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        if (displayCameraSurface.value) {
                                            // This call sits in composition, so every
                                            // recomposition of this branch sets the locally picked
                                            // zoom again.
                                            cameraControl.value?.setZoomRatio(selectedZoomRatio.floatValue)

                                            CameraXViewfinder(
                                                surfaceRequest = surfaceRequest,
                                                modifier = Modifier.aspectRatio(3f / 4f)
                                            )

                                            if (isDeviceInUpwardsPosition.value && isDeviceInValidPosition.value) {
                                                uiState.sessionConfig?.let {
                                                    val orientation = it.orientation
                                                    if (orientation != null) {
                                                        // Sized from the screen width with a 4:3 height to
                                                        // match the viewfinder's 3:4 aspect ratio. A width
                                                        // of 360 dp gives 480 dp of height.
                                                        val realWidth =
                                                            LocalConfiguration.current.screenWidthDp
                                                        AdjacentImageOverlay(
                                                            orientationConfig = orientation,
                                                            isTop = isInFlippedLandscapeOrientation.value,
                                                            getAdjacentImages = { viewModel.getAdjacentImages() },
                                                            height = realWidth * 4 / 3,
                                                            width = realWidth
                                                        )
                                                    }
                                                }
                                            }
                                            // This condition is the negation of the one above, so
                                            // exactly one of the two overlays appears. The first
                                            // two flags tell the overlay which of the two checks
                                            // failed.
                                            if (!isDeviceInUpwardsPosition.value || !isDeviceInValidPosition.value) {
                                                InvalidDevicePositionOverlay(
                                                    !isDeviceInUpwardsPosition.value,
                                                    !isDeviceInValidPosition.value,
                                                    deviceTilt.floatValue,
                                                    deviceOrientation.intValue,
                                                    uiState.sessionConfig?.orientation == OrientationConfig.LANDSCAPE,
                                                    isInFlippedLandscapeOrientation.value
                                                )
                                            }
                                        }
                                    }
                                }
                            } else {
                                uiState.originalBitmap?.let {
                                    uiState.exifData?.let { exifData ->
                                        CropScreen(
                                            view,
                                            { viewModel.getAdjacentImages() },
                                            it,
                                            exifData,
                                            onRetakeImageRequest
                                        )
                                    }
                                }
                            }

                            // The capture row is offered only in capture mode while both position
                            // checks pass. Its Box pads it 16 dp inside the bottom-centred parent.
                            if (
                                uiState.originalBitmap == null &&
                                isDeviceInValidPosition.value &&
                                isDeviceInUpwardsPosition.value
                            ) {
                                Box(
                                    modifier = Modifier.padding(16.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    Surface(
                                        shape = CircleShape,
                                        color = MaterialTheme.colorScheme.primary
                                    ) {
                                        // The row gets the state objects rather than their values,
                                        // so it reads the flags and picks current when it acts.
                                        CameraTakePictureRow(
                                            viewModel,
                                            isDeviceInValidPosition,
                                            isDeviceInUpwardsPosition,
                                            imageOrientation,
                                            deviceOrientation,
                                            isInFlippedLandscapeOrientation,
                                            selectedZoomRatio,
                                            selectedDistance
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        CameraPermissionRequest()
                    }
                }
            } ?: run {
                // Shown while the view model's state has no camera provider yet.
                CircularProgressIndicator()
            }
        }
    )
}
