/*
 * Lets the user draw shapes over the image that RobustImageView shows. On touch-down it asks the
 * DrawDelegate for a draw mode and a color and creates a Shape from them. It passes move and up
 * events to that shape, then gives the finished shape to didCreateShape and drops it. onDraw first
 * paints the stored shapes, then the shape that is still being drawn. Both paths first record the
 * view's size, and every shape call receives that size.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Size
import android.view.MotionEvent

import de.dalvorio.mQuestSurvey.utils.bitmap.RobustImageView

import java.lang.ref.WeakReference

/**
 * Provides an UI interface for drawing shapes overlaying a bitmap
 */
class PhotoEditView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RobustImageView(context, attrs, defStyleAttr) {

    /**
     * These are the values DrawDelegate.drawMode returns. newShape turns any other value into no
     * shape, so touches then draw nothing.
     */
    companion object {
        const val FREE = 0
        const val ARROW = 1
        const val POLYGON = 2
    }

    // View delegate
    interface DrawDelegate {
        fun color(): Int
        fun strokeWidth(): Float
        fun drawMode(): Int
        fun didCreateShape(shape: Shape)
    }

    // View shapes
    var shapeSourceRef: WeakReference<ShapeSource>? = null
    /**
     * When this source is set and still referenced, its list replaces the shapes property in
     * onDraw. Because shapeSourceRef holds it weakly, a collected source falls back to shapes.
     */
    interface ShapeSource {
        fun shapes(): List<Shape>
    }

    // view delegate
    var drawDelegateRef: WeakReference<DrawDelegate>? = null

    // View shown shapes if shapeSource not set
    var shapes: List<Shape>? = null

    /**
     * The paint is built once on first use, so it keeps the stroke width the delegate reports at
     * that moment, or 4 without a delegate. After that only its color changes.
     */
    private val drawingPaint: Paint by lazy {
        drawingPaint(drawDelegateRef?.get())
    }

    fun drawingPaint(delegate: DrawDelegate?): Paint {
        return Paint().apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            strokeWidth = delegate?.strokeWidth() ?: 4.0f
            style = Paint.Style.STROKE
        }
    }

    /**
     * This holds the view's width and height, refreshed before each draw and touch. It starts at
     * 0x0.
     */
    private var imageSize = Size(0,0)
    private fun updateImageSize() {
        this.imageSize = Size(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // set the draw size
        updateImageSize()

        // draw existing shapes
        val shapes: List<Shape> = shapeSourceRef?.get()?.shapes() ?: this.shapes ?: emptyList()
        for (shape in shapes) {
            drawingPaint.color = shape.color()
            shape.draw(canvas, drawingPaint, imageSize)
        }

        // draw new shape
        val delegate = drawDelegateRef?.get()
        // The shape in progress uses the delegate's current color, or green with no delegate, not
        // the color stored in the shape.
        drawingPaint.color = delegate?.color() ?: Color.GREEN
        drawingShape?.draw(canvas, drawingPaint, imageSize)
    }

    private var drawingShape: Shape? = null

    /**
     * Always returns true so the view keeps getting the gesture's move and up events. Other
     * actions, such as cancel, leave the shape in progress as it is but still redraw.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)

        // set the draw size
        updateImageSize()

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                drawingShape = newShape().also { shape ->
                    shape?.start(event, imageSize)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                drawingShape?.drawing(event, imageSize)
            }
            MotionEvent.ACTION_UP -> {
                // After this the shape is cleared, so it stays visible only if the delegate stores
                // it where onDraw reads shapes.
                drawingShape?.also { shape ->
                    shape.end(event, imageSize)
                    drawDelegateRef?.get()?.didCreateShape(shape)
                }
                drawingShape = null
            }
        }
        invalidate()
        return true
    }

    private fun newShape(): Shape? {
        // With no live delegate no shape is started, and the whole gesture draws nothing.
        val delegate = drawDelegateRef?.get() ?: return null
        return when(delegate.drawMode()) {
            FREE    -> Polygon(delegate.color(), false)
            ARROW   -> Arrow(delegate.color())
            POLYGON -> Polygon(delegate.color(), true)
            else    -> null
        }
    }
}
