/*
 * Shows a crop editor for a bitmap, with the crop frame preset from the image data and locked to
 * its width-to-height ratio, an overlay of adjacent grid images drawn over it, and a close button.
 * The CropImageView is passed in rather than created here, so the caller keeps the same instance
 * this screen configures. Closing is reported only through onCropDismissed.
 */
package de.welrorel.storeviewx.screens.crop

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import de.welrorel.storeviewx.models.CustomImageExifData
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.screens.camera.subscreens.AdjacentImageOverlay

@Composable
fun CropScreen(
    cropImageView: CropImageView,
    getAdjacentImages: () -> Pair<GridElementData?, GridElementData?>,
    bitmap: Bitmap,
    exifData: CustomImageExifData,
    onCropDismissed: () -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomStart
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            AndroidView(
                factory = remember(cropImageView, bitmap, exifData) {
                    { _context ->
                        cropImageView.apply {
                            setImageBitmap(bitmap)
                            // The ratio is the data's own width to height, so 300 by 400 gives
                            // 3:4, and fixAspectRatio keeps the frame at that shape while it is
                            // resized.
                            setImageCropOptions(CropImageOptions(
                                aspectRatioX = exifData.width,
                                aspectRatioY = exifData.height,
                                fixAspectRatio = true,
                            ))
                            // Rect takes left, top, right and bottom, so width and height are
                            // added to the origin: left 10, top 20, width 300, height 400 gives
                            // Rect(10, 20, 310, 420).
                            cropRect = Rect(
                                exifData.left,
                                exifData.top,
                                exifData.left + exifData.width,
                                exifData.top + exifData.height
                            )
                            // Fills the centered box so the crop view covers the whole screen
                            // area.
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                    }
                },
            )

            // The overlay covers a portrait 4:3 area as wide as the screen, so a 360dp wide screen
            // gives 480dp height; the integer division drops any remainder.
            AdjacentImageOverlay(SessionConfig.OrientationConfig.PORTRAIT, isTop = false, getAdjacentImages = getAdjacentImages,
                height = LocalConfiguration.current.screenWidthDp * 4 / 3, width =  LocalConfiguration.current.screenWidthDp)
        }

        // The outer box's BottomStart alignment places this button box at the bottom left;
        // TopStart only aligns content within this box's own padding.
        Box(
            modifier = Modifier
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primary
            ) {
                Row(
                    modifier = Modifier.padding(4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only calls the callback and does nothing to the crop view's state.
                    IconButton(onClick = {
                        onCropDismissed()
                    }) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Cancel",
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                    }
                }
            }
        }
    }
}
