/*
 * Shows the session's captured images from the GridViewModel's ui state as a grid of horizontally
 * scrolling columns, and replaces the grid with a crop view while a cell is being cropped. A photo
 * path passed back through the back stack entry's saved state handle is added to the view model
 * and then cleared. Two local values, fileToCrop and exifData, are set together when cropping
 * starts and cleared together when it ends; fileToCrop being non-blank picks crop mode. The top
 * bar, the floating buttons, the back handler and the two dialogs all read this local state and
 * send the user's actions to the view model.
 */
package de.welrorel.storeviewx.screens.grid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.exifinterface.media.ExifInterface
import androidx.navigation.NavController
import com.canhub.cropper.CropImageView
import de.welrorel.storeviewx.R
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.screens.crop.CropScreen
import de.welrorel.storeviewx.uiElements.ConfigBottomBar
import kotlinx.serialization.json.Json
import java.io.File

/**
 * The opt-in is required because TopAppBar and TopAppBarDefaults are experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GridScreen(
    viewModel: GridViewModel,
    navController: NavController
) {
    // Collecting the flow as state recomposes this screen whenever the view model emits, so grid,
    // gridStates, sessionConfig and isGridRectangular below always reflect its latest value.
    val uiState by viewModel.uiState.collectAsState()

    // The context keys the remembered CropImageView, so a new context creates a new view.
    val context = LocalContext.current
    val scrollRow = rememberScrollState()
    // One vertical scroll state is shared by every column, so all columns scroll up and down
    // together instead of each on its own.
    val scrollColumn = rememberScrollState()

    //Pfad eines aufgenommenen Fotos aus dem SavedStateHandle lesen
    val lastImagePath = remember {
        // Without keys, remember reads the saved state handle only once, when this screen enters
        // composition; a path stored later is picked up only on a fresh composition.
        navController.currentBackStackEntry?.savedStateHandle?.get<String>("img-file-path")
    }

    //Falls der Pfad nicht leer ist, füge Bild hinzu
    LaunchedEffect(lastImagePath) {
        // A null or blank path adds nothing. After adding, the key is set to null so that
        // composing this back stack entry again does not add the same photo twice.
        if (!lastImagePath.isNullOrBlank()) {
            viewModel.addImage(lastImagePath)
            //Pfad wird auf null gesetzt
            navController.currentBackStackEntry?.savedStateHandle?.set("img-file-path", null)
        }
    }

    // A non-null bitmap opens the full-screen preview dialog at the end of this function; setting
    // it to null closes it.
    var imagePreviewBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // The view is kept across recompositions so that the crop button reads cropPoints from the
    // same instance that CropScreen displays.
    val cropImageView = remember(context) { CropImageView(context) }
    var fileToCrop by remember { mutableStateOf<String?>(null) }
    // exifData must be set whenever fileToCrop is, because the crop accept button dereferences
    // both with !!.
    var exifData by remember { mutableStateOf<CustomImageExifData?>(null) }

    //Display confirmation dialog for undo
    var displayUndoConfirmationDialog by remember { mutableStateOf(false) }

    //UI eventhandling
    /**
     * Leitet den Klick auf eine Zelle an das ViewModel weiter
     */
    val onAddClick: (GridElementData) -> Unit = { cellData ->
        viewModel.onCellClick(cellData)
    }

    // Passed to each GridElement, which hands over a bitmap to show in the preview dialog.
    val imagePreview: (Bitmap) -> Unit = { image: Bitmap ->
        imagePreviewBitmap = image
    }

    // The cell is first reported to the view model, and then its relative imagePath is resolved
    // against sessionDir. The image's EXIF user comment is parsed as JSON into
    // CustomImageExifData. Setting fileToCrop here switches the Scaffold content to the crop view
    // on the next recomposition.
    val onCropClick: (GridElementData) -> Unit = {
        viewModel.onCellClick(it)

        fileToCrop = File(
            StoreViewXActivity.sessionDir,
            it.imagePath
        ).absolutePath

        val exifInterface = ExifInterface(fileToCrop!!)

        val userComment = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT)
        exifData = Json.decodeFromString(
            CustomImageExifData.serializer(),
            userComment ?: ""
        )
    }

    /**
     * Beim Schließen wird das [fileToCrop] und [exifData] auf null gesetzt, um die Anzeige vom Crop-Screen zu beenden
     */
    val onCropSelectionChanged = {
        fileToCrop = null
        exifData = null
    }

    /**
     * Confirm alert to undo last scan
     */
    val onUndoClick = {
        displayUndoConfirmationDialog = false
        viewModel.onUndoClick()
    }

    // While a crop is open, back does nothing, so the user must accept or dismiss the crop.
    // Otherwise the session is ended with code 101, while the save button uses -1.
    val onBackPressedOrBackGesture = {
        //Ignore back press, when crop screen is still open
        if (fileToCrop.isNullOrBlank()) {
            viewModel.conclude(101)
        }
    }

    // Because the handler is always enabled, the system back action never pops this screen on its
    // own; leaving goes through conclude instead.
    BackHandler(true, onBackPressedOrBackGesture)

    Scaffold(modifier = Modifier
        .fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(StoreViewXActivity.bundleName, color = MaterialTheme.colorScheme.onPrimary) },
                actions = {
                    //Add button to undo last scan
                    if(uiState.sessionConfig != null) {
                        // Undo is offered only when a session config exists, gridStates holds more
                        // than one entry and no crop is open.
                        if(uiState.gridStates.size > 1) {
                            if(fileToCrop == null) {
                                IconButton(onClick = {
                                    displayUndoConfirmationDialog = true
                                }) {
                                    // Opens the confirmation dialog at the bottom of this function
                                    // instead of undoing right away.
                                    Icon(painterResource(R.drawable.baseline_undo_24), "Undo", tint = MaterialTheme.colorScheme.onPrimary)
                                }
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors().copy(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            )
        },
        bottomBar = {
            ConfigBottomBar(
                config = uiState.sessionConfig,
                onConfigValuesChanged = { _, _ -> }
            )
        },
        floatingActionButton = {
            if (uiState.isGridRectangular) {
                if(fileToCrop.isNullOrBlank()) {
                    // Saving is offered only for a rectangular grid and only while no crop is
                    // open, and it ends the session through conclude(-1).
                    FloatingActionButton(onClick = {
                        //Send confirmation signal to caller
                        viewModel.conclude(-1)
                    },
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    ) {
                        Icon(painterResource(R.drawable.baseline_save_24), "Save")
                    }
                }
            }

            if (!fileToCrop.isNullOrBlank()) {
                //Show accept button in a floating action button
                FloatingActionButton(
                    onClick = {
                        //Retrieve the crop points and update the image in the cell
                        val selectedCorners = cropImageView.cropPoints.toList()
                        viewModel.onImageCutoutModified(
                            selectedCorners,
                            fileToCrop!!,
                            exifData!!
                        )
                        //Pop and navigate again to get a fresh copy of GridScreen
                        navController.popBackStack()
                        navController.navigate("grid")
                        fileToCrop = null
                        exifData = null
                    },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    // The click above sends the current crop corners, the file path and its EXIF
                    // data to the view model. It then pops and re-navigates to "grid" so a fresh
                    // GridScreen is built, and clears the crop state.
                    Icon(painterResource(R.drawable.baseline_crop_24), "Crop")
                }
            }
        }
    ) { padding ->
        //Zeige data class instances per row
        if (!fileToCrop.isNullOrBlank()) {
            //Zeige image cropping oberfläche
                Box(
                    modifier = Modifier.padding(padding),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // When exifData is null, the elvis returns from the Scaffold content lambda,
                    // so the content area stays empty for that pass. Dismissing the crop clears
                    // both crop values and brings back the grid.
                    CropScreen(
                        cropImageView = cropImageView,
                        getAdjacentImages = { viewModel.getAdjacentImages() },
                        bitmap = BitmapFactory.decodeFile(fileToCrop)!!,
                        exifData = exifData ?: return@Scaffold,
                        onCropDismissed = onCropSelectionChanged
                    )
                }
        } else {
            // Grid mode: the content is padded by the Scaffold insets so the cells do not sit
            // under the top or bottom bar.
            Box(
                modifier = Modifier.padding(padding),
                contentAlignment = Alignment.TopStart,
            ) {
                Row(
                    modifier = Modifier.horizontalScroll(scrollRow),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each inner list of uiState.grid becomes one column stacked top to bottom;
                    // for example, a grid of three lists with two elements each shows three
                    // columns of two cells.
                    uiState.grid.forEach { element ->
                        Column(
                            modifier = Modifier.verticalScroll(scrollColumn),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            element.forEach { data ->
                                Box(modifier = Modifier.padding(2.dp), contentAlignment = Alignment.TopStart) {
                                    // Each cell gets the click, crop and preview handlers; when
                                    // there is no session config, the orientation passed is null.
                                    GridElement(data, navController, onAddClick, onCropClick, imagePreview, orientationConfig = uiState.sessionConfig?.orientation)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //Show the taken image in full screen
    if (imagePreviewBitmap != null) {
        //Zeige das Bild in voller Größe
        Dialog(onDismissRequest = { imagePreviewBitmap = null }, properties = DialogProperties(true, true, false)) {
            // Tapping anywhere on the full-size box or on the image itself clears the bitmap and
            // closes the preview.
            Box(
                modifier = Modifier.fillMaxSize()
                    .clickable {
                        //Schließe die Vorschau wenn irgendwo anders geklickt wird
                        imagePreviewBitmap = null
                    }, contentAlignment = Alignment.Center) {
                // If the bitmap has become null during this pass, the dialog content returns early
                // and draws nothing.
                Image(
                    bitmap = imagePreviewBitmap?.asImageBitmap() ?: return@Dialog,
                    contentDescription = "Preview",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            //Schließe die Vorschau
                            imagePreviewBitmap = null
                        },
                    contentScale = ContentScale.FillWidth

                )
            }
        }
    }

    //Show an alert to confirm the undo action
    if (displayUndoConfirmationDialog) {
        // Confirming runs onUndoClick, which hides the dialog before calling the view model;
        // cancelling or dismissing only hides it.
        AlertDialog(
            onDismissRequest = { displayUndoConfirmationDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onUndoClick()
                    }
                ) {
                    Text(stringResource(R.string.alert_dialog__confirm))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { displayUndoConfirmationDialog = false }
                ) {
                    Text(stringResource(R.string.alert_dialog__cancel))
                }
            },
            title = {
                Text(stringResource(R.string.alert_dialog__delete_image_title))
            },
            text = {
                Text(stringResource(R.string.alert_dialog__delete_image_content))
            }
        )
    }
}
