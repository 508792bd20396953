/*
 * Draws a semi-transparent overlay built from edge strips of the images adjacent to the current
 * grid cell, one above it and one to its left. The single composable fetches both neighbours
 * through a callback on each composition. It decodes each neighbour from the session directory
 * and, in landscape, rotates it a quarter turn. It then crops the fifth along one edge and stacks
 * that strip with a dashed yellow frame of the same size. The orientation and isTop flag together
 * choose both the crop side and the corner where the strips meet.
 */
package de.welrorel.storeviewx.screens.camera.subscreens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.GridElementData
import de.welrorel.storeviewx.models.SessionConfig
import java.io.File

/**
 * Width and height are used as dp values; each strip takes the full value along one axis and 20
 * percent along the other, so with height 800 in portrait the top strip is 160 dp tall.
 */
@Composable
fun AdjacentImageOverlay(
    orientationConfig: SessionConfig.OrientationConfig,
    isTop: Boolean,
    getAdjacentImages: () -> Pair<GridElementData?, GridElementData?>,
    height: Int,
    width: Int,
) {
    // Both sizes are remembered from the first composition without a key, so a later change of the
    // height or width argument does not resize the overlay.
    val heightVar = remember { mutableStateOf(height) }
    val widthVar = remember { mutableStateOf(width) }
    // Called on every recomposition; either element may be null, and then its strip and frame are
    // skipped.
    val (topImage, leftImage) = getAdjacentImages()

    // All children share this alignment, so both strips start from one corner: in portrait from
    // the top left, in landscape with isTop from the top right, otherwise from the bottom left.
    val alignment = if (orientationConfig == SessionConfig.OrientationConfig.PORTRAIT) {
        Alignment.TopStart
    } else {
        if (isTop) Alignment.TopEnd else Alignment.BottomStart
    }
    // Container that places the edge strips of the adjacent images
    Box(
        modifier = Modifier
            .height(heightVar.value.dp)
            .width(widthVar.value.dp),
        contentAlignment = alignment
    ) {

        // Display the top image
        if (topImage != null) {
            // Decoding runs inside composition, so it is repeated each time this composable
            // recomposes.
            val topBitmap = BitmapFactory.decodeFile(
                File(
                    StoreViewXActivity.sessionDir,
                    topImage?.imagePath ?: ""
                ).absolutePath
            )
            // In landscape the image is first turned a quarter turn, clockwise when isTop and
            // counterclockwise otherwise, and the crop then takes a column strip instead of a row
            // strip.
            val topCroppedBitmap: Bitmap = when (orientationConfig) {
                // Keeps the bottom fifth at full width: a 1000x2000 bitmap yields rows 1600 to
                // 1999; truncating both offset and size keeps their sum within the bitmap, as
                // createBitmap requires.
                SessionConfig.OrientationConfig.PORTRAIT -> Bitmap.createBitmap(
                    topBitmap,
                    0,
                    (topBitmap.height * 0.8).toInt(),
                    topBitmap.width,
                    (topBitmap.height * 0.2).toInt(),
                    null,
                    true
                )

                SessionConfig.OrientationConfig.LANDSCAPE -> {
                    if (isTop) {
                        // A 4000x3000 bitmap becomes 3000x4000 after the turn, and the crop below
                        // keeps its leftmost 600 columns.
                        val rotatedBitmap = Bitmap.createBitmap(
                            topBitmap, 0, 0,
                            topBitmap.width, topBitmap.height,
                            Matrix().apply { postRotate(90f) },
                            true
                        )
                        Bitmap.createBitmap(
                            rotatedBitmap, 0, 0,
                            (rotatedBitmap.width * 0.2).toInt(), rotatedBitmap.height,
                            null, true
                        )
                    } else {
                        val rotatedBitmap = Bitmap.createBitmap(
                            topBitmap, 0, 0,
                            topBitmap.width, topBitmap.height,
                            Matrix().apply { postRotate(-90f) },
                            true
                        )
                        // After the counterclockwise turn the strip is the rightmost fifth; for a
                        // rotated width of 3000 it covers columns 2400 to 2999.
                        Bitmap.createBitmap(
                            rotatedBitmap, (rotatedBitmap.width * 0.8).toInt(), 0,
                            (rotatedBitmap.width * 0.2).toInt(), rotatedBitmap.height,
                            null, true
                        )
                    }
                }
            }
            // Shown at 60 percent opacity and stretched with FillBounds, so the cropped pixels
            // fill the dp box whatever their aspect ratio.
            Image(
                bitmap = topCroppedBitmap.asImageBitmap(),
                contentDescription = "Top Image",
                modifier = Modifier
                    .alpha(0.6f)
                    .height(if (orientationConfig == SessionConfig.OrientationConfig.PORTRAIT) heightVar.value.dp * 0.2f else heightVar.value.dp)
                    .width(if (orientationConfig == SessionConfig.OrientationConfig.LANDSCAPE) widthVar.value.dp * 0.2f else widthVar.value.dp),
                contentScale = ContentScale.FillBounds,
            )

            // Dashed border for the top image
            Box(
                modifier = Modifier
                    .height(if (orientationConfig == SessionConfig.OrientationConfig.PORTRAIT) heightVar.value.dp * 0.2f else heightVar.value.dp)
                    .width(if (orientationConfig == SessionConfig.OrientationConfig.LANDSCAPE) widthVar.value.dp * 0.2f else widthVar.value.dp)
                    .drawBehind {
                        // No corner radius is given, so the corners are square; stroke width and
                        // the 10-on, 10-off dash pattern are in pixels, not dp.
                        drawRoundRect(
                            color = Color.Yellow,
                            style = Stroke(
                                width = 4f,
                                pathEffect = PathEffect.dashPathEffect(
                                    floatArrayOf(10f, 10f),
                                    0f
                                )
                            )
                        )
                    }
            )
        }

        // Display the left image
        if (leftImage != null) {
            // Resolved against the same session directory as the top neighbour and likewise
            // decoded on each recomposition.
            val leftBitmap = BitmapFactory.decodeFile(
                File(
                    StoreViewXActivity.sessionDir,
                    leftImage?.imagePath ?: ""
                ).absolutePath
            )
            val leftCroppedBitmap: Bitmap = when (orientationConfig) {
                // Keeps the rightmost fifth at full height: a 1000x2000 bitmap yields columns 800
                // to 999.
                SessionConfig.OrientationConfig.PORTRAIT -> Bitmap.createBitmap(
                    leftBitmap,
                    (leftBitmap.width * 0.8).toInt(),
                    0,
                    (leftBitmap.width * 0.2).toInt(),
                    leftBitmap.height,
                    null,
                    true
                )

                SessionConfig.OrientationConfig.LANDSCAPE -> {
                    if (isTop) {
                        // The clockwise turn matches the top neighbour's isTop case; here the
                        // strip is taken across rows instead of columns.
                        val rotatedBitmap = Bitmap.createBitmap(
                            leftBitmap, 0, 0,
                            leftBitmap.width, leftBitmap.height,
                            Matrix().apply { postRotate(90f) },
                            true
                        )
                        // Keeps the bottom fifth of rows: for a rotated height of 4000 that is
                        // rows 3200 to 3999.
                        Bitmap.createBitmap(
                            rotatedBitmap, 0, (rotatedBitmap.height * 0.8).toInt(),
                            rotatedBitmap.width, (rotatedBitmap.height * 0.2).toInt(),
                            null, true
                        )
                    } else {
                        // Counterclockwise turn, matching the top neighbour's non-isTop case.
                        val rotatedBitmap = Bitmap.createBitmap(
                            leftBitmap, 0, 0,
                            leftBitmap.width, leftBitmap.height,
                            Matrix().apply { postRotate(-90f) },
                            true
                        )
                        // Keeps the top fifth of rows, starting at row 0.
                        Bitmap.createBitmap(
                            rotatedBitmap, 0, 0,
                            rotatedBitmap.width, (rotatedBitmap.height * 0.2).toInt(),
                            null, true
                        )
                    }
                }
            }
            // Sized as the transpose of the top strip: full height and a fifth of the width in
            // portrait, and full width and a fifth of the height in landscape. No contentScale is
            // passed, so the Image default Fit applies.
            Image(
                bitmap = leftCroppedBitmap.asImageBitmap(),
                contentDescription = "Left Image",
                modifier = Modifier
                    .alpha(0.6f)
                    .height(if (orientationConfig == SessionConfig.OrientationConfig.PORTRAIT) heightVar.value.dp else heightVar.value.dp * 0.2f)
                    .width(if (orientationConfig == SessionConfig.OrientationConfig.LANDSCAPE) widthVar.value.dp else widthVar.value.dp * 0.2f)
            )

            // Dashed border for the left image
            Box(
                modifier = Modifier
                    .height(if (orientationConfig == SessionConfig.OrientationConfig.PORTRAIT) heightVar.value.dp else heightVar.value.dp * 0.2f)
                    .width(if (orientationConfig == SessionConfig.OrientationConfig.LANDSCAPE) widthVar.value.dp else widthVar.value.dp * 0.2f)
                    .drawBehind {
                        drawRoundRect(
                            color = Color.Yellow,
                            style = Stroke(
                                width = 4f,
                                pathEffect = PathEffect.dashPathEffect(
                                    floatArrayOf(10f, 10f),
                                    0f
                                )
                            )
                        )
                    }
            )
        }
    }
}
