/*
 * Blurs rectangular areas of a photo on a background thread, saves the result to the photo's path
 * and reports it to a delegate. doInBackground uses the given bitmap or loads the photo, builds a
 * shader paint from a blurred version, and paints the areas onto a mutable ARGB_8888 copy, since
 * Canvas needs a mutable bitmap. The Int context comes back unchanged in onBlurComplete so the
 * delegate can tell requests apart.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask

import de.dalvorio.mQuestSurvey.utils.BitmapUtils
import de.dalvorio.mQuestSurvey.utils.MQuest2D

import java.lang.ref.WeakReference

class BlurTask(
        private val delegateRef: WeakReference<Delegate>,
        private val context: Int
) : AsyncTask<BlurInput, Void, Bitmap>() {
    interface Delegate {
        fun provideContext(): WeakReference<Context>
        fun onBlurComplete(context: Int, bitmap: Bitmap?)
    }

    override fun doInBackground(vararg params: BlurInput): Bitmap? {
        // With the delegate collected there is no context for blurring, so the task yields null.
        val delegate = delegateRef.get() ?: return null
        return with(params[0]) {
            if (photoFilePath == null) null
            else {
                delegate.provideContext().get().let { appContext ->
                    val bitmap = this.bitmap ?: BitmapUtils.loadOriginalPhoto(photoFilePath, true)
                    val paint = MQuest2D.bitmapShaderPaint(MQuest2D.blur(appContext, bitmap))
                    bitmap.copy(Bitmap.Config.ARGB_8888, true).let { b2 ->
                        Canvas(b2).let { c ->
                            drawBlur(c, b2, paint, blurAreas)
                            BitmapUtils.saveBitmap(photoFilePath, b2, true)
                            b2
                        }
                    }
                }
            }
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        delegateRef.get()?.onBlurComplete(context, result)
    }
}
