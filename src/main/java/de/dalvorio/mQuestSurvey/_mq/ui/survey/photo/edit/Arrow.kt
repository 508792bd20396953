/*
 * Records an arrow from one touch gesture and paints it onto a canvas. Each touch position is
 * passed through relativeX/relativeY with the image size when captured. When painted, it is mapped
 * back through absoluteX/absoluteY against the target size, so the stored points do not depend on
 * the size the arrow was drawn at. Every motion step ignores a null event and leaves the points
 * unchanged.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.util.Size
import android.view.MotionEvent

import com.fasterxml.jackson.annotation.JsonTypeName

import de.dalvorio.mQuestSurvey.utils.MQuest2D

@JsonTypeName("arrow")
class Arrow(color: Int):Shape(color) , Motion{
    val start = PointF(0.0f, 0.0f)
    val end = PointF(0.0f, 0.0f)
    override fun start(event: MotionEvent?, imageSize: Size) {
        event?.let {
            // Start and end are both set to the touch point, so until the finger moves the arrow
            // has zero length.
            start.set(relativeX(event.getX(), imageSize), relativeY(event.getY(), imageSize))
            end.set(relativeX(event.getX(), imageSize), relativeY(event.getY(), imageSize))
        }
    }

    /**
     * Only the end follows the finger, so the start stays anchored at the first touch.
     */
    override fun drawing(event: MotionEvent?, imageSize: Size) {
        event?.let {
            end.set(relativeX(event.getX(), imageSize), relativeY(event.getY(), imageSize))
        }
    }

    override fun end(event: MotionEvent?, imageSize: Size) {
        event?.let {
            end.set(relativeX(event.getX(), imageSize), relativeY(event.getY(), imageSize))
        }
    }

    override fun color(): Int = color

    override fun draw(canvas: Canvas?, paint: Paint, targetImageSize: Size) {
        // Converted coordinates are truncated to whole pixels by toInt.
        MQuest2D.drawArrow(canvas, paint,
            Point(absoluteX(start.x, targetImageSize).toInt(), absoluteY(start.y, targetImageSize).toInt()),
            Point(absoluteX(end.x, targetImageSize).toInt(), absoluteY(end.y, targetImageSize).toInt()))
    }

    /**
     * Nothing to clear, so the arrow keeps its points and draws the same again after reset.
     */
    override fun reset() {
    }
}
