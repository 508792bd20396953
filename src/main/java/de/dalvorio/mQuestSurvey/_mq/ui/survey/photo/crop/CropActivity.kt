/*
 * Extends the cropper library's activity so a successful crop is saved over the file named by the
 * incoming photo-path extra, and that same path is returned with RESULT_OK. A failed crop falls
 * through to the library's default handling.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.crop

import android.content.Intent

import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageView

import de.dalvorio.mQuestSurvey.utils.BitmapUtils

class CropActivity : CropImageActivity() {
    companion object {
        const val PHOTO_PATH = "photo-path"
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        if (result.isSuccessful) {
            // A missing extra yields an empty path, which is still passed to saveBitmap and
            // returned.
            val photoPath = intent.extras?.getString(PHOTO_PATH) ?: ""
            BitmapUtils.saveBitmap(photoPath, result.bitmap, true)
            val intent = Intent().apply {
                putExtra(PHOTO_PATH, photoPath)
            }
            setResult(RESULT_OK, intent)
            finish()
        } else {
            super.onCropImageComplete(view, result)
        }
    }
}
