/*
 * Shows a photo named by the photo-path extra, optionally blurs detected faces first, lets the
 * user mark further areas to blur, and returns the path with RESULT_OK. onResume loads the photo
 * and, if that works, either starts FaceDetection, whose onDetectedFaces sends the face boxes to a
 * BlurTask tagged CONTEXT_BLUR_DETECTED_FACES, or shows the photo at once. The preview is a
 * screen-fitted copy, so scaleFactor records the shrink and user marks are scaled back by
 * 1/scaleFactor for a final BlurTask tagged CONTEXT_BLUR_USER_MARKINGS, whose completion closes
 * the activity. doDetect and scaleFactor survive recreation through saved state.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewStub
import android.widget.LinearLayout

import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetectorOptions

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.detector.FaceDetection
// aliased: the platform jar's hidden member RectF.scale(float) would shadow the extension
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.scale as scaledBy
import de.dalvorio.mQuestSurvey.utils.BitmapUtils
import de.dalvorio.mQuestSurvey.utils.MQuest2D
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen

import java.lang.ref.WeakReference

import kotlin.math.min

class FaceDetectionPreview : AbstractAppCompatActivity(), FaceDetection.Delegate, FaceDetectionView.Delegate, BlurTask.Delegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The preview layout is inflated into the base layout's stub; every later lookup of
        // mq_face_detection_preview depends on this.
        findViewById<ViewStub>(R.id.mq_root_stub).let {
            it.layoutResource = R.layout.mq_face_detection_preview
            it.inflate()
        }

        title = i18n("GENERIC_PREVIEW")

        // Saved state wins over the launch extra, so once detection has run and cleared doDetect a
        // recreated activity does not detect again; with neither present, detection is off.
        doDetect = savedInstanceState?.getBoolean(DO_DETECT)
                ?: intent.extras?.getBoolean(DO_DETECT, false) ?: false
        scaleFactor = savedInstanceState?.getFloat("scale-factor") ?: 1f

        initFab()
    }

    override fun getFabDrawableId(): Int {
        return R.drawable.ic_baseline_check_36
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putFloat("scale-factor", scaleFactor)
        outState.putBoolean(DO_DETECT, doDetect)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // The wait screen stays until the preview is shown, detection fails or the detected-face
        // blur completes.
        super.showProgress(i18n("GENERIC_PROCESSING_PHOTO"))

        // The photo is read from its file on every resume, so it picks up any blur already saved
        // there.
        BitmapUtils.loadOriginalPhoto(photoFilePath(), true)?.let { bitmapFullSize ->
            if (doDetect) {
                // The minimum face size is a ratio of the photo width, e.g. 0.05 at the default 5%.
                faceDetectorOption(minFaceSize()).let { opt -> FaceDetection(this, opt).process(bitmapFullSize) }
            } else {
                loadPreview(bitmapFullSize)
                hideWaitScreen()
            }
        } ?: run {
            Log.w("MQ", "Cannot load photo from: ${photoFilePath()}")
            toast(i18n("SURVEY_CANNOT_LOAD_IMAGE"))
            hideWaitScreen()
        }
    }

    /**
     * Apply blurring for the given areas in the background
     */
    private fun blur(blurAreas: List<RectF>, bitmap: Bitmap?, context: Int) {
        BlurTask(
                WeakReference(this), context
        ).execute(BlurInput(photoFilePath(), bitmap, blurAreas))
    }

    /**
     * Display the given photo scaled to fit the screen,
     * then allow user to add blur areas on top of it
     */
    private fun loadPreview(bitmapFullSize: Bitmap) {
        val photoWidth = bitmapFullSize.width
        val photoHeight = bitmapFullSize.height
        // If scaledFit.factor is 0.25 the preview gets the fitted size and scaleFactor becomes
        // 0.25; a factor above 1 is capped at 1, so small photos are shown unscaled and never
        // enlarged.
        Screen.scaleToFit(photoWidth, photoHeight, this).let { scaledFit ->
            scaleFactor = min(1f, scaledFit.factor)

            var imagePreviewData = bitmapFullSize
            if (scaleFactor < 1f) {
                imagePreviewData = Bitmap.createScaledBitmap(
                        bitmapFullSize,
                        scaledFit.width,
                        scaledFit.height,
                        false
                )
            }

            findViewById<FaceDetectionView>(R.id.mq_face_detection_preview).let {
                it.delegateRef = WeakReference(this)
                it.layoutParams = LinearLayout.LayoutParams(imagePreviewData.width, imagePreviewData.height)
                it.photo = imagePreviewData
                // The blur paint comes from the preview-sized bitmap, so it matches the view's
                // pixels rather than the full photo.
                it.blurPaint = MQuest2D.bitmapShaderPaint(MQuest2D.blur(this, imagePreviewData))
                // Radius is half the blur size in pixels, e.g. 80 px gives 40.
                it.blurRadius = userBlurSize() / 2
                it.invalidate()
            }
        }
    }

    private fun faceDetectorOption(minFaceSize: Float): FaceDetectorOptions {
        return FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setMinFaceSize(minFaceSize)
                .build()
    }

    /**
     * Minimal face size as the ratio of face width to photo width (what the detector expects),
     * from the percentage given by the caller (at most 100)
     */
    private fun minFaceSize(): Float {
        // Example: extra 5 gives 0.05, 250 is capped at 100 and gives 1.0, and without extras the
        // default 5 is used.
        return min(100, intent.extras?.getInt(MIN_FACE_SIZE_PERCENTAGE, MIN_FACE_SIZE_PERCENTAGE_DEFAULT)
                ?: MIN_FACE_SIZE_PERCENTAGE_DEFAULT) / 100f
    }

    private fun initFab() {
        fab.setOnClickListener {
            leavePreview()
        }
    }

    override fun onBackPressed() {
        // Confirmation is asked only when user marks exist; either way close() returns the path
        // without blurring those marks.
        if (findViewById<FaceDetectionView>(R.id.mq_face_detection_preview).userBlurAreas.size > 0) {
            Dialogs.simpleConfirmationDialog(
                    this, i18n("GENERIC_CAUTION"), i18n("SURVEY_FACE_DETECTION_DISCARD_CHANGES"),
                    i18n("OK_COMMAND_LABEL"), i18n("CANCEL_COMMAND_LABEL"),
                    { dialog, which ->
                        close()
                    }
            )
        } else {
            close()
        }
    }

    private fun leavePreview() {
        val fdv = findViewById<FaceDetectionView>(R.id.mq_face_detection_preview)
        // Marks are in preview pixels, so 1/scaleFactor maps them onto the photo, e.g. scaleFactor
        // 0.25 gives 4; with no bitmap passed, BlurTask reloads the photo file, which already
        // holds any detected-face blur.
        if (fdv.userBlurAreas.size > 0) {
            showProgress(i18n("GENERIC_PROCESSING_PHOTO") + "...")
            (1 / scaleFactor).let { factor -> blur(fdv.userBlurAreas.map { it.scaledBy(factor) }, /* not passed */ null, CONTEXT_BLUR_USER_MARKINGS) }
        } else {
            close()
        }
    }

    private fun close() {
        Intent().let { intent ->
            intent.putExtra(PHOTO_PATH, photoFilePath())
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(Menu.NONE, MENU_UNDO, Menu.NONE, "")?.also { item ->
            item.setIcon(R.drawable.ic_baseline_undo_36)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A false undo() means nothing to undo and is reported by toast; the event still goes to
        // super.
        if (item.itemId == MENU_UNDO && !findViewById<FaceDetectionView>(R.id.mq_face_detection_preview).undo()) {
            toast(i18n("GENERIC_CANNOT_UNDO"))
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDetectedFaces(faces: List<Face>, image: Bitmap) {
        doDetect = false // faces are detected only once, later previews show the already blurred photo
        Log.i("MQ", "Detected ${faces.size} face(s).")
        // Face boxes are converted to RectF and blurred on image as they are, without scaling.
        faces.map { face -> RectF(face.boundingBox) }.let { faceAreas ->
            blur(faceAreas, image, CONTEXT_BLUR_DETECTED_FACES)
        }
    }

    /**
     * The unblurred photo is still shown so faces can be marked by hand; doDetect stays true, so
     * the next resume tries detection again.
     */
    override fun onFaceDetectionFailed() {
        toast(i18n("SURVEY_FACE_DETECTION_FAILED"))
        BitmapUtils.loadOriginalPhoto(photoFilePath(), true)?.let { loadPreview(it) }
        super.hideWaitScreen()
    }

    override fun provideContext(): WeakReference<Context> {
        return WeakReference(this)
    }

    override fun onBlurComplete(context: Int, bitmap: Bitmap?) {
        // A null result is only reported: a detected-face blur then hides the wait screen without
        // a new preview, and a user-mark blur still closes with RESULT_OK.
        if (bitmap == null) {
            toast("Error applying blur!")
        }
        when (context) {
            CONTEXT_BLUR_DETECTED_FACES -> {
                // The blurred full-size bitmap is refitted to the screen, which also resets
                // scaleFactor.
                if (bitmap != null) loadPreview(bitmap)
                super.hideWaitScreen()
            }
            CONTEXT_BLUR_USER_MARKINGS -> {
                close()
            }
        }
    }

    /**
     * FaceDetectionView calls these; the confirm button is visible only after userDidBlur and
     * hidden again after noUserBlur.
     */
    override fun userDidBlur() {
        super.setFabVisibilty(true)
    }

    override fun noUserBlur() {
        super.setFabVisibilty(false)
    }

    /** Path of the photo passed by the caller */
    private fun photoFilePath(): String? {
        return intent.extras?.getString(PHOTO_PATH)
    }

    private var doDetect: Boolean = true
    private var scaleFactor: Float = 1f
    private fun userBlurSize(): Int {
        // The blur size extra is in dp and converted to pixels for this screen.
        return Screen.dpToPixel((intent.extras?.getInt(USER_BLUR_SIZE, USER_BLUR_SIZE_DEFAULT)
                ?: USER_BLUR_SIZE_DEFAULT).toFloat(), this).toInt()
    }

    companion object {
        const val MENU_UNDO = 101
        const val DO_DETECT = "do-detect"
        /**
         * Tags passed through BlurTask to onBlurComplete; they only need to differ from each
         * other.
         */
        const val CONTEXT_BLUR_DETECTED_FACES = 42
        const val CONTEXT_BLUR_USER_MARKINGS = 43

        const val PHOTO_PATH = "photo-path"
        const val USER_BLUR_SIZE = "user-blur-size"
        const val USER_BLUR_SIZE_DEFAULT = 40 // measured in dp, not pixels
        const val MIN_FACE_SIZE_PERCENTAGE = "min-face-size"
        const val MIN_FACE_SIZE_PERCENTAGE_DEFAULT = 5
    }
}
