/*
 * Feeds ImageQA synthetic 64 by 64 bitmaps and checks the verdict for dark, white, evenly grey and
 * sharply patterned images. OpenCV is loaded once per class.
 */
package de.welrorel.storeviewx.util

import android.graphics.Bitmap
import android.graphics.Color
import de.welrorel.storeviewx.util.imageQA.ImageQA
import de.welrorel.storeviewx.util.imageQA.ImageQA.Companion.QAResult
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The image quality check through OpenCV's own operations.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageQATest {

    companion object {
        @BeforeClass @JvmStatic
        fun loadOpenCV() {
            OpenCVLoader.initLocal()
        }
    }

    private fun bitmap(color: (Int, Int) -> Int) = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 64) for (y in 0 until 64) setPixel(x, y, color(x, y))
    }

    @Test
    fun darkBrightBlurryAndSharpImages() {
        assertEquals(QAResult.TOO_DARK, ImageQA(bitmap { _, _ -> Color.rgb(20, 20, 20) }).runImageQualityAssurance())
        assertEquals(QAResult.TOO_BRIGHT, ImageQA(bitmap { _, _ -> Color.WHITE }).runImageQualityAssurance())
        // Mid grey is neither too dark nor too bright, but with no edge it counts as blurry.
        assertEquals(QAResult.BLURRY, ImageQA(bitmap { _, _ -> Color.GRAY }).runImageQualityAssurance())
        // (x / 4 + y / 4) % 2 makes 4 by 4 squares: (3, 2) gives 0 and is black, while (5, 2)
        // gives 1 and is white.
        assertEquals(QAResult.OK, ImageQA(bitmap { x, y -> if ((x / 4 + y / 4) % 2 == 0) Color.BLACK else Color.WHITE }).runImageQualityAssurance())
    }
}
