/*
 * Checks CameraViewModel's image quality message and the zoom ratios CameraInfos offers, neither
 * of which needs a camera frame. The view model is built from plain helpers over an in-memory
 * store. Native graphics mode gives bitmaps real pixels for OpenCV to read.
 */
package de.welrorel.storeviewx.screens.camera

import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import de.welrorel.storeviewx.InMemoryDataStoreRepository
import de.welrorel.storeviewx.util.camera.CameraInfos
import de.welrorel.storeviewx.util.cells.CellHelper
import de.welrorel.storeviewx.util.config.ConfigHelper
import de.welrorel.storeviewx.util.result.ResultManager
import de.welrorel.storeviewx.util.sensors.SensorHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.android.OpenCVLoader
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Camera-side rules that need no camera frame.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraViewModelTest {

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun qualityMessageNamesWhatIsWrong() {
        // Loads OpenCV's native library for the quality checks below.
        OpenCVLoader.initLocal()
        val vm = CameraViewModel(context, ConfigHelper(InMemoryDataStoreRepository()), CellHelper(), ResultManager(), SensorHelper(context))
        val dark = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        vm.runImageQualityAssurance(dark)
        // Each check shows a toast, and only the latest one's text is compared.
        assertEquals("Image quality: too dark", ShadowToast.getTextOfLatestToast())
        val bright = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        vm.runImageQualityAssurance(bright)
        assertEquals("Image quality: too bright", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun zoomChoicesAlwaysOfferOneX() {
        // Dispatchers.Main runs on the main looper under Robolectric, so the loop below idles it
        // up to 500 times, 10 ms apart, until the Deferred completes. getCompleted throws if it
        // never does, and it is the experimental API that the opt-in covers.
        val ratios = CoroutineScope(Dispatchers.Main).async { CameraInfos.getAvailableZoomRatios(context) }
        repeat(500) { if (!ratios.isCompleted) { ShadowLooper.idleMainLooper(); Thread.sleep(10) } }
        // Under Robolectric the offered list holds just 1.0.
        assertEquals(listOf(1.0f), ratios.getCompleted())
    }
}
