/*
 * Grades one bitmap for capture quality with OpenCV. runImageQualityAssurance tries the darkness,
 * brightness and blur checks in that order and reports the first that fails, or OK if none does.
 * Each check converts the bitmap into its own Mat and releases its native matrices before
 * returning.
 */
package de.welrorel.storeviewx.util.imageQA

import android.graphics.Bitmap
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfDouble
import org.opencv.imgproc.Imgproc

class ImageQA(
  private val bitmap: Bitmap
) {

  companion object {
    enum class QAResult{
      OK,
      TOO_BRIGHT,
      TOO_DARK,
      BLURRY
    }

    /**
     * The two brightness thresholds apply to the gray mean on a 0–255 scale: a mean of 40 gives
     * TOO_DARK and 252 gives TOO_BRIGHT.
     */
    private const val LOWLIGHT_THRESHOLD = 50.0
    private const val BRIGHTNESS_THRESHOLD = 250.0
    /**
     * Compared with the Laplacian variance: a standard deviation of 5 gives 25, which is below 50,
     * so the result is BLURRY.
     */
    private const val BLUR_THRESHOLD = 50.0
  }

  fun runImageQualityAssurance() : QAResult {
    // Only one result is returned, so a dark, blurry image reports TOO_DARK rather than BLURRY.
    return  when {
      runLowlightDetection() -> QAResult.TOO_DARK
      runBrightnessDetection() -> QAResult.TOO_BRIGHT
      runBlurDetection() -> QAResult.BLURRY
      else -> QAResult.OK
    }
  }

  private fun runLowlightDetection() : Boolean {
    val matCapture = Mat()
    Utils.bitmapToMat(bitmap, matCapture)
    Imgproc.cvtColor(matCapture, matCapture,Imgproc.COLOR_RGB2GRAY)
    val mean = Core.mean(matCapture)
    matCapture.release()
    return mean.`val`[0] < LOWLIGHT_THRESHOLD
  }

  private fun runBrightnessDetection() : Boolean {
    val matCapture = Mat()
    Utils.bitmapToMat(bitmap, matCapture)
    Imgproc.cvtColor(matCapture, matCapture,Imgproc.COLOR_RGB2GRAY)
    val mean = Core.mean(matCapture)
    matCapture.release()

    return mean.`val`[0] > (BRIGHTNESS_THRESHOLD)
  }

  private fun runBlurDetection() : Boolean {
    val matCapture = Mat()
    val matGray = Mat()
    val matFM = Mat()
    val mu = MatOfDouble()
    val sigma = MatOfDouble()

    Utils.bitmapToMat(bitmap, matCapture)
    Imgproc.cvtColor(matCapture, matGray,Imgproc.COLOR_RGBA2GRAY)
    Imgproc.Laplacian(matGray, matFM, CvType.CV_64F);
    Core.meanStdDev(matFM, mu, sigma);

    // Variance of the Laplacian; a low value indicates a blurry image
    val variance = (sigma[0, 0][0] * sigma[0, 0][0])
    matCapture.release()
    matGray.release()
    matFM.release()
    mu.release()
    sigma.release()
    return variance < BLUR_THRESHOLD
  }
}
