/*
 * Stand-in for the device GPU's answer to the image cropper (com.canhub.cropper): the largest texture size, which
 * the cropper asks EGL for before it loads a picture, so as to scale down pictures a device could not show. This host
 * has no GL (EGL's native classes are missing, an Error the cropper does not catch), so this Robolectric shadow of
 * the cropper's BitmapUtils.getMaxTextureSize answers what a device's GPU reports: 4096 pixels. The cropper's own
 * code does the rest (sampling, loading, cropping). Applied by src/test/resources/robolectric.properties (shadows=)
 * to the tests and the start command; not part of the app.
 */
package standin.gpu

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.canhub.cropper.BitmapUtils", isInAndroidSdk = false)
class ShadowCropperBitmapUtils {

    /** The maximum texture width and height of a device's GPU (OpenGL ES 2 devices report at least 2048). */
    @Implementation
    fun getMaxTextureSize(): Int = 4096
}
