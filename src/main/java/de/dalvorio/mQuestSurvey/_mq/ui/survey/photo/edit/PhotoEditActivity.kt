/*
 * Lets the user draw shapes over a photo and burns them into the file on close. The photo path,
 * allowed colors and prior serialized shapes arrive as intent extras. Shapes live in one list: the
 * PhotoEditView reads it through shapes() and appends to it through didCreateShape, and it asks
 * for mode, color and stroke width through the DrawDelegate methods. The list survives
 * configuration changes as JSON strings, while the chosen color and mode persist as preferences.
 * Closing renders every shape onto a copy of the bitmap, overwrites the original path and returns
 * that path.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Size
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.ImageButton

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.ui.dialog.ColorPicker.ColorCustomDialog
import de.dalvorio.mQuestSurvey.utils.AnimationProvider
import de.dalvorio.mQuestSurvey.utils.BitmapUtils
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences

import java.lang.ref.WeakReference

import kotlin.math.max

class PhotoEditActivity : AbstractAppCompatActivity(),
    PhotoEditView.DrawDelegate,
    PhotoEditView.ShapeSource,
    ColorCustomDialog.ColorPickerOnColorSelectedListener {
    companion object {
        const val PHOTO_PATH = "photo-path"
        const val COLORS = "colors"
        const val SHAPES = "shapes"
        const val MENU_UNDO = 101
    }

    // Stroke width; set to 0.5% of max(width, height) of the image in onResume.
    private var strokeWidth: Float = 4.0f
    /**
     * Mode numbers follow draw_mode_buttons: 0 free, 1 arrow, 2 polygon.
     */
    private var drawMode: Int = 0

    /**
     * Int.MIN_VALUE marks that no color has been chosen yet; onResume replaces it.
     */
    private var color: Int = Int.MIN_VALUE

    /**
     * Shapes are kept in drawing order, so undo removes the newest one.
     */
    private val shapes = arrayListOf<Shape>()

    override fun getFabDrawableId() = R.drawable.ic_baseline_check_36

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The edit layout must be inflated into the base stub before any of its views can be
        // looked up.
        val stab: ViewStub = findViewById(R.id.mq_root_stub)
        stab.let {
            it.layoutResource = R.layout.mq_photo_edit
            it.inflate();
        }

        shapes.clear()
        // Saved state wins over the intent, so shapes drawn before a rotation are restored rather
        // than replaced by the initial ones.
        if (savedInstanceState != null) {
            drawMode = savedInstanceState.getInt("mode", 0)
            color = savedInstanceState.getInt("color", Int.MIN_VALUE)
            val shapesJson = savedInstanceState.getStringArray(SHAPES) ?: emptyArray()
            shapes.addAll(Shape.parse(shapesJson))
        } else {
            val shapesJson = intent.getStringArrayExtra(SHAPES) ?: emptyArray()
            shapes.addAll(Shape.parse(shapesJson))
        }

        title = i18n("GENERIC_EDIT")
    }

    override fun onResume() {
        super.onResume()

        // The photo is reloaded from its path on every resume.
        val bmp = BitmapUtils.loadOriginalPhoto(photoFilePath, true)

        val image_view: PhotoEditView = findViewById(R.id.mq_photo_edit_image)
        // The view holds the activity only through weak references.
        image_view.drawDelegateRef = WeakReference(this)
        image_view.shapeSourceRef = WeakReference(this)

        // Line width scales with the image size.
        strokeWidth = max(bmp.width, bmp.height) * 0.005f

        image_view.setImageBitmap(bmp)

        initDrawModeButtons()

        val colors: IntArray = colors()
        color = MQuestPreferences().getPreferenceValue(this, "mQuestPhotoEditColor", Int.MIN_VALUE)
        // A stored color is kept only if it is one of the allowed colors; otherwise the first
        // allowed color is used, so the colors array must not be empty.
        if (color == Int.MIN_VALUE || !colors.contains(color)) {
            color = colors[0]
        }
        // The helper tints the button and returns it, so the listener attaches to the same view.
        colorPickerButtonWithColor(color).setOnClickListener {
            ColorCustomDialog(this, colors, color, this).show()
        }
        fab.setOnClickListener {
            close()
        }

        AnimationProvider.fadeIn(fab)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Restored in onCreate through Shape.parse.
        outState.putStringArray(SHAPES, shapesAsJson())
        outState.putInt("mode", drawMode)
        outState.putInt("color", color)
        super.onSaveInstanceState(outState)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back skips the default handling and goes through close, so leaving by back also saves
        // the drawn shapes.
        close()
    }

    private fun close() {
        val intent = Intent().apply {
            putExtra(PHOTO_PATH, photoFilePath)
            // An empty shape array is returned because the shapes end up in the saved pixels, not
            // as separate data.
            putExtra(SHAPES, arrayOf<String>())
        }
        // Merging and saving finish before the result is set and the activity ends.
        mergeShapes()
        setResult(RESULT_OK, intent)
        // Finish current activity
        finish()
    }

    private fun shapesAsJson() = shapes.asSequence().map { s -> s.toJson() }.toList().toTypedArray()

    /**
     * Merges the shapes into the image and saves it to the photo path.
     */
    private fun mergeShapes() {
        showProgress("Saving image ...")

        val targetView: PhotoEditView = findViewById(R.id.mq_photo_edit_image)
        // Relies on the view's drawable being the BitmapDrawable set in onResume; drawing goes
        // onto a mutable ARGB_8888 copy, not the shown bitmap.
        val targetImage = (targetView.drawable as BitmapDrawable).bitmap
        val outputImage = targetImage.copy(Bitmap.Config.ARGB_8888, true)!!
        val canvas = Canvas(outputImage)
        val paint = targetView.drawingPaint(this)
        // The size is taken from the full bitmap, so shapes are rendered at image resolution, not
        // at the view's on-screen size.
        val size = Size(targetImage.width, targetImage.height)
        shapes.forEach() { shape ->
            shape.reset()
            paint.color = shape.color()
            shape.draw(canvas, paint, size)
        }
        val compressionQuality = BitmapUtils.getOptimalQuality(this)
        // The original file at photoFilePath is overwritten with the merged image.
        BitmapUtils.saveBitmap(photoFilePath, outputImage, compressionQuality, true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuItem = menu?.add(0, MENU_UNDO, 0, "Undo")
        menuItem?.setIcon(R.drawable.ic_baseline_undo_36)
        menuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_UNDO -> {
                // Undo drops the newest shape and invalidates the view so it redraws from the
                // shortened list; with no shapes, only a toast is shown.
                if (shapes.isNotEmpty()) {
                    shapes.remove(shapes.last())
                    val image_view: PhotoEditView = findViewById(R.id.mq_photo_edit_image)
                    image_view.invalidate()
                } else {
                    toast(i18n("GENERIC_CANNOT_UNDO"))
                }
            }
        }
        // Super's result is returned even after undo was handled.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Read fresh from the extras on each access; null if the extra is absent.
     */
    private val photoFilePath: String?
        get() {
            return intent.extras?.getString(PHOTO_PATH)
        }

    private fun colors(): IntArray {
        // Without a COLORS extra, green is the only choice.
        return intent.extras?.getIntArray(COLORS) ?: intArrayOf(Color.GREEN)
    }


    override fun drawMode() = drawMode

    override fun color() = color

    override fun strokeWidth() = strokeWidth

    override fun didCreateShape(shape: Shape) {
        shapes.add(shape)
    }

    /**
     * The live list is returned, so additions and undo are visible to the view at once.
     */
    override fun shapes(): List<Shape> {
        return shapes
    }

    override fun onColorSelected(dialog: ColorCustomDialog?, color: Int) {
        dialog?.dismiss()
        this.color = color
        colorPickerButtonWithColor(color)

        // Stored so onResume picks this color again next time.
        MQuestPreferences().setPreferenceValue(this, "mQuestPhotoEditColor", color)
    }

    private fun colorPickerButtonWithColor(color: Int): ImageButton {
        val btn: ImageButton = findViewById(R.id.mq_photo_edit_color_picker_button)
        // SRC mode replaces the icon's pixels with the chosen color.
        btn.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC)
        return btn
    }

    // *** Draw mode buttons management **********/

    private fun initDrawModeButtons() {

        findViewById<ImageButton>(R.id.mq_photo_edit_draw_mode_polygon).setOnClickListener(
            modeButtonAction(2)
        )
        findViewById<ImageButton>(R.id.mq_photo_edit_draw_mode_arrow).setOnClickListener(
            modeButtonAction(1)
        )
        findViewById<ImageButton>(R.id.mq_photo_edit_draw_mode_free).setOnClickListener(
            modeButtonAction(0)
        )

        // The stored preference overrides the mode restored from saved state whenever one has been
        // saved.
        drawMode = MQuestPreferences().getPreferenceValue(this, "mQuestPhotoEditMode", drawMode)
        // An unmapped mode value leaves every button unhighlighted.
        draw_mode_buttons[drawMode]?.let {
            val selectedModeView: View = findViewById(it)
            setSelected(selectedModeView)
        }
    }

    private fun modeButtonAction(mode: Int): View.OnClickListener {
        // Highlights are cleared first so only the tapped button stays marked; the mode is then
        // stored and persisted.
        return View.OnClickListener { button ->
            deselectModeButtons()
            setSelected(button)
            drawMode = mode
            MQuestPreferences().setPreferenceValue(this, "mQuestPhotoEditMode", mode)
        }
    }

    private fun deselectModeButtons() {
        // A null background removes the highlight border.
        draw_mode_buttons.values.forEach { button_id ->
            findViewById<ImageButton>(button_id).background = null
        }
    }

    private fun setSelected(drawButton: View) {
        drawButton.background =
            super.drawable(R.drawable.shape_border_round_corners)
    }

    // Mapping from draw_mode (i.e. integer constants) to ImageButton ids
    private val draw_mode_buttons: Map<Int, Int> = mapOf(
            Pair(0, R.id.mq_photo_edit_draw_mode_free),
            Pair(2, R.id.mq_photo_edit_draw_mode_polygon),
            Pair(1, R.id.mq_photo_edit_draw_mode_arrow)
    )
}
