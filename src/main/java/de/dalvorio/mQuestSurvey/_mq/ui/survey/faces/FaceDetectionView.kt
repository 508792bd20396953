/*
 * An image view that lets the user paint oval blur marks over a photo by touching it. A press adds
 * a square around the touch point to userBlurAreas, and dragging adds more squares at spaced
 * intervals. onDraw hands the photo and those squares to drawBlur, which paints the bitmap and
 * then one oval per square. undo removes the newest square. The delegate hears userDidBlur when
 * the first area is added and noUserBlur when the last one is undone.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.faces

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import java.lang.ref.WeakReference
import kotlin.math.hypot

class FaceDetectionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr:
    Int = 0
)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    interface Delegate {
        fun userDidBlur()
        fun noUserBlur()
    }
    /**
     * Held weakly so the view does not keep its delegate alive; once the delegate is collected,
     * its callbacks are silently skipped.
     */
    var delegateRef : WeakReference<Delegate>? = null


    /**
     * Point where the last area was added; null between gestures, so a MOVE with no preceding DOWN
     * adds nothing.
     */
    private var lastTouch : PointF? = null

    var photo : Bitmap? = null

    /**
     * Half the side length in pixels of each blur square; it also sets how far a drag must travel
     * before another area is added.
     */
    var blurRadius : Int = 64

    /**
     * Rectangles in view coordinates, kept in the order they were added, so undo always removes
     * the newest; each one bounds one oval.
     */
    val userBlurAreas = ArrayList<RectF>()

    var blurPaint : Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBlur(canvas, photo, blurPaint, userBlurAreas)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Checked before adding, so the delegate hears only the change from no areas to
                // one, not every touch.
                if (userBlurAreas.isEmpty()) {
                    delegateRef?.let { it.get()?.userDidBlur() }
                }
                lastTouch = PointF(event.x, event.y)
                userBlurAreas.add(rectFromPoint(event.x, event.y, blurRadius))
                invalidate()
            }
            MotionEvent.ACTION_MOVE ->
                lastTouch?.let {
                    // With radius 64, a new area is added only after the finger moves more than 48
                    // px from the last one; 128 px ovals therefore overlap along the stroke.
                    if (hypot((event.x - it.x).toDouble(), (event.y - it.y).toDouble()) > (0.75 * blurRadius)) {
                        userBlurAreas.add(rectFromPoint(event.x, event.y, blurRadius))
                        lastTouch = PointF(event.x, event.y)
                        invalidate()
                    }
                }
            MotionEvent.ACTION_UP -> lastTouch = null
        }
        // Returning true for every event, null included, keeps this view receiving the rest of the
        // gesture.
        return true
    }

    fun undo(): Boolean {
        // lastIndex is 0 exactly when one area remains, so noUserBlur fires just before that last
        // one is removed; on an empty list lastIndex is -1 and undo returns false.
        if (userBlurAreas.lastIndex == 0) {
            delegateRef?.let { it.get()?.noUserBlur() }
        }
        if (userBlurAreas.lastIndex >= 0) {
            userBlurAreas.removeAt(userBlurAreas.lastIndex)
            invalidate()
            return true
        }
        return false
    }
}

/**
 * The bitmap is drawn unscaled at the top-left corner, and the ovals are still drawn when photo is
 * null.
 */
fun drawBlur(canvas: Canvas?, photo : Bitmap?, blurPaint : Paint, blurAreas: List<RectF>?) {
    if (photo != null && canvas != null) {
        canvas.drawBitmap(photo, 0.0f, 0.0f, null)
    }
    blurAreas?.forEach { rect ->
        canvas?.drawOval(rect, blurPaint)
    }
}

/**
 * Each edge is multiplied by factor, e.g. (10, 20, 30, 40) scaled by 2 becomes (20, 40, 60, 80).
 */
fun RectF.scale(factor: Float): RectF {
    return RectF(this.left * factor, this.top * factor, this.right * factor, this.bottom * factor)
}

/**
 * A square of side 2 × radius centred on the point, e.g. (100, 50) with radius 64 gives (36, -14,
 * 164, 114).
 */
fun rectFromPoint(x: Float, y: Float, radius: Int): RectF {
    return RectF(x - radius, y - radius, x + radius, y + radius)
}
