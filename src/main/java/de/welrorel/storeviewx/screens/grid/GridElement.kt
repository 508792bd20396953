/*
 * Draws one cell of a grid and chooses its form by cell type: a plain placeholder, a bordered add
 * cell that leads to the camera screen, or an image cell that shows a cropped stored photo. The
 * image cell decodes the file under the session directory and reads a JSON crop region from the
 * EXIF user comment to cut the bitmap. A tap previews the image, and a long press opens a menu
 * with preview and crop. All three forms get their size from calculateHeight and calculateWidth,
 * so cells in the same row share a height and cells in the same column share a width.
 */
package de.welrorel.storeviewx.screens.grid

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.exifinterface.media.ExifInterface
import androidx.navigation.NavController
import de.welrorel.storeviewx.R
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.SessionConfig
import java.io.File
import kotlinx.serialization.json.Json

/**
 * Dispatches on data.type and passes each callback only to the form that uses it: the add cell
 * gets navController and addImageCallback, the image cell gets the preview and crop callbacks, and
 * the empty cell gets none.
 */
@Composable
fun GridElement(
    data: GridElementData,
    navController: NavController,
    addImageCallback: (data: GridElementData) -> Unit,
    onRequestCrop: (data: GridElementData) -> Unit,
    previewImageCallback:(bitmap: Bitmap) -> Unit,
    cardSize: Dp = 256.dp,
    orientationConfig: SessionConfig.OrientationConfig? = null,
)
{
    when(data.type)
    {
        GridElementData.GridElementType.UNASSIGNED ->
        {
            EmptyGridElement(
                cardSize = cardSize,
                orientationConfig = orientationConfig,
                data = data,
            )
        }
        GridElementData.GridElementType.CAN_ADD ->
        {
            AddGridElement(
                cardSize = cardSize,
                orientationConfig = orientationConfig,
                data = data,
                navController = navController,
                callback = addImageCallback,
            )
        }
        GridElementData.GridElementType.IMAGE ->
        {
            ImageGridElement(
                cardSize = cardSize,
                orientationConfig = orientationConfig,
                data = data,
                previewImageCallback = previewImageCallback,
                onRequestCrop = onRequestCrop,
            )
        }
    }
}

@Composable
fun EmptyGridElement(
    cardSize: Dp,
    orientationConfig: SessionConfig.OrientationConfig? = null,
    data: GridElementData
)
{
    // Has no click handling and no content, but uses the same size functions as the other cells so
    // the grid stays aligned.
    Box(
        modifier = Modifier
            .height(calculateHeight(cardSize, orientationConfig, data))
            .width(calculateWidth(cardSize, orientationConfig, data))
            .background(MaterialTheme.colorScheme.surfaceContainer)
    )
}

@Composable
fun AddGridElement(
    cardSize: Dp,
    orientationConfig: SessionConfig.OrientationConfig? = null,
    data: GridElementData,
    navController: NavController,
    callback: (data: GridElementData) -> Unit,
)
{
    // The callback runs before navigate, so anything it sets from data is already in place when
    // the "camera" destination is entered.
    Box(
        modifier = Modifier
            .clickable(
                onClick = {
                    callback(data)
                    navController.navigate("camera")
                }
            )
            .height(calculateHeight(cardSize, orientationConfig, data))
            .width(calculateWidth(cardSize, orientationConfig, data))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .border(4.dp, MaterialTheme.colorScheme.primary),
        contentAlignment = Alignment.Center
    ) {
        // fillMaxSize(0.5f) makes the icon half the cell in each dimension, and the Box's Center
        // alignment places it in the middle.
        Icon(
            painter = painterResource(R.drawable.baseline_add_a_photo_24),
            contentDescription = "Add",
            modifier = Modifier.fillMaxSize(0.5f),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ImageGridElement(
    cardSize: Dp,
    orientationConfig: SessionConfig.OrientationConfig? = null,
    data: GridElementData,
    previewImageCallback: (bitmap: Bitmap) -> Unit,
    onRequestCrop: (data: GridElementData) -> Unit,
)
{
    // Long press sets this to true; dismissing the menu or picking either item sets it back to
    // false.
    var isMenuExpanded by remember { mutableStateOf(false) }

    // data.imagePath is resolved relative to StoreViewXActivity.sessionDir.
    val absolutePathFull = File(StoreViewXActivity.sessionDir, data.imagePath).absolutePath
    // This runs on every recomposition because it is not wrapped in remember, so the full file is
    // decoded again each time.
    val bitmap = BitmapFactory.decodeFile(absolutePathFull)

    // The crop region is stored as JSON in the EXIF user comment; without it nothing is shown
    val attr = ExifInterface(absolutePathFull)
    val exifJson = attr.getAttribute(ExifInterface.TAG_USER_COMMENT) ?: return
    // Malformed JSON in the user comment makes decodeFromString throw a SerializationException
    // instead of returning.
    val exifData = Json.decodeFromString(CustomImageExifData.serializer(), exifJson)


    // Cuts the rectangle given by left, top, width and height, with no matrix and filtering on.
    // The rectangle must fit inside the decoded image, or createBitmap throws. For example, a
    // 4000x3000 photo with left 500, top 0, width 3000 and height 3000 gives a 3000x3000 square.
    val croppedBitmap: Bitmap = Bitmap.createBitmap(
        bitmap,
        exifData.left,
        exifData.top,
        exifData.width,
        exifData.height,
        null,
        true
    )

    // TopStart alignment anchors the DropdownMenu at the cell's top-left corner. The click targets
    // cover the whole Box.
    Box(
        modifier = Modifier
            .combinedClickable(
                onClick = {
                    previewImageCallback(croppedBitmap)
                },
                onLongClick = {
                    isMenuExpanded = true
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // ContentScale.Fit keeps the crop's aspect ratio inside the computed cell box, leaving
        // empty bands when the two ratios differ.
        Image(
            bitmap = croppedBitmap.asImageBitmap(),
            contentDescription = "Cell Image",
            modifier = Modifier
                .height(calculateHeight(cardSize, orientationConfig, data))
                .width(calculateWidth(cardSize, orientationConfig, data)),
            contentScale = ContentScale.Fit,
        )
        DropdownMenu(
            expanded = isMenuExpanded,
            onDismissRequest = { isMenuExpanded = false }
        ) {
            // The menu is closed before the preview callback runs, so the dropdown does not stay
            // open behind the preview.
            DropdownMenuItem(
                text = { Text(text = stringResource(R.string.grid_screen__dropdown_menu_label_preview)) },
                onClick = {
                    isMenuExpanded = false
                    previewImageCallback(croppedBitmap)
                }
            )
            // The crop callback gets the cell data instead of the cropped bitmap.
            DropdownMenuItem(
                text = { Text(text = stringResource(R.string.grid_screen__dropdown_menu_label_crop)) },
                onClick = {
                    isMenuExpanded = false
                    onRequestCrop(data)
                }
            )
        }
    }
}

/**
 * Height depends only on rowIndex, because in each branch the column test does not change the
 * result. Row 0 gets cardSize, and later rows get 0.8 of that. PORTRAIT multiplies by 4/3, while
 * LANDSCAPE and null give the same values.
 */
fun calculateHeight(
    cardSize: Dp,
    orientationConfig: SessionConfig.OrientationConfig? = null,
    data: GridElementData
): Dp
{
    return when
    {
        //HeaderGridElement
        data.coordinate.colIndex == 0 && data.coordinate.rowIndex == 0 ->
        {
            when(orientationConfig)
            {
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize
                // Example: cardSize 256dp in portrait gives a row-0 height of about 341.33dp.
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize * 4f/3f
                else -> cardSize
            }
        }
        //LeftHeaderGridElement
        data.coordinate.colIndex == 0 && data.coordinate.rowIndex > 0 ->
        {
            when(orientationConfig)
            {
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize * (0.80f)
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize * 4f/3f * (0.80f)
                else -> cardSize * (0.80f)
            }

        }
        //TopHeaderGridElement
        data.coordinate.colIndex > 0 && data.coordinate.rowIndex == 0 ->
        {
            when(orientationConfig)
            {
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize * 4f/3f
                else -> cardSize
            }
        }
        //ImageGridElement
        data.coordinate.colIndex > 0 && data.coordinate.rowIndex > 0 ->
        {
            when(orientationConfig)
            {
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize * (0.80f)
                // Example: 256dp in portrait gives 256 × 4/3 × 0.8 ≈ 273.07dp, while landscape
                // gives 204.8dp.
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize * 4f/3f * (0.80f)
                else -> cardSize * (0.80f)
            }
        }
        else -> throw Exception()
    }
}

/**
 * Width depends only on colIndex, mirroring calculateHeight with the orientation factor swapped.
 * LANDSCAPE multiplies by 4/3, and column 0 is full size while later columns get 0.8 of it.
 */
fun calculateWidth(
    cardSize: Dp,
    orientationConfig: SessionConfig.OrientationConfig? = null,
    data: GridElementData
): Dp
{
    return when
    {
        //HeaderGridElement
        data.coordinate.colIndex == 0 && data.coordinate.rowIndex == 0 ->
        {
            when(orientationConfig)
            {
                // Example: 256dp in landscape gives a column-0 width of about 341.33dp, and 256dp
                // otherwise.
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize * 4f/3f
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize
                else -> cardSize
            }
        }
        //LeftHeaderGridElement
        data.coordinate.colIndex == 0 && data.coordinate.rowIndex > 0 ->
        {
            when(orientationConfig)
            {
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize * 4f/3f
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize
                else -> cardSize
            }

        }
        //TopHeaderGridElement
        data.coordinate.colIndex > 0 && data.coordinate.rowIndex == 0 ->
        {
            when(orientationConfig)
            {
                SessionConfig.OrientationConfig.LANDSCAPE -> (cardSize * 4f/3f) * (0.80f)
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize * (0.80f)
                else -> cardSize * (0.80f)
            }
        }
        //ImageGridElement
        data.coordinate.colIndex > 0 && data.coordinate.rowIndex > 0 ->
        {
            when(orientationConfig)
            {
                // Together with the height, this makes an image cell 4:3 in landscape (about
                // 273.07 by 204.8dp at 256dp) and 3:4 in portrait. With no orientation it is a
                // 204.8dp square.
                SessionConfig.OrientationConfig.LANDSCAPE -> cardSize * 4f/3f * (0.80f)
                SessionConfig.OrientationConfig.PORTRAIT -> cardSize * (0.80f)
                else -> cardSize * (0.80f)
            }
        }
        else -> throw Exception()
    }
}
