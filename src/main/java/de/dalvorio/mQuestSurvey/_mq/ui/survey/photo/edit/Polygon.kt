/*
 * Records a freehand stroke or a polygon as a list of points plus an Android Path. While drawing,
 * each touch is stored through relativeX/relativeY, and the path grows with the raw touch
 * coordinates. The path is not serialized. A shape read from JSON therefore rebuilds its path from
 * the points, using absoluteX/absoluteY for the target size. connectEnds moves the path's last
 * point onto the first point.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.Size
import android.view.MotionEvent

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonTypeName

@JsonTypeName("polygon")
class Polygon(color: Int, val connectEnds: Boolean) :
        Shape(color) {

    /**
     * These points are serialized, and rebuild converts them to whatever target size it is given.
     */
    val points = ArrayList<PointF>()

    @JsonIgnore
    val path = Path()

    /*
     * Points
     */

    private fun relativePoint(event: MotionEvent, imageSize: Size) =
            PointF(
                    event.x.relativeX(imageSize),
                    event.y.relativeY(imageSize))

    /*
     * Motion
     */

    override fun start(event: MotionEvent?, imageSize: Size) {
        // start must run before drawing, because drawing reads points.last() and fails on an empty
        // list.
        event ?: return
        path.moveTo(event.x, event.y)
        points.add(relativePoint(event, imageSize))
    }

    override fun drawing(event: MotionEvent?, imageSize: Size) {
        event ?: return
        points.last().let { last ->
            path.bezier(
                    last.x.absoluteX(imageSize),
                    last.y.absoluteY(imageSize),
                    event.x,
                    event.y)
        }
        points.add(relativePoint(event, imageSize))
    }

    override fun end(event: MotionEvent?, imageSize: Size) {
        event ?: return
        points.add(relativePoint(event, imageSize))
        // This replaces the path's last point with the first point; it does not add a closing
        // segment.
        if (connectEnds) {
            points.first().let { start ->
                path.setLastPoint(start.x.absoluteX(imageSize), start.y.absoluteY(imageSize))
            }
        }
    }

    /**
     * Adds a curve that uses the previous touch as its control point and ends at the midpoint of
     * the previous and new touch. For example, with last (10,10) and event (30,50) it calls
     * quadTo(10,10,20,30).
     */
    private fun Path.bezier(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        quadTo(fromX, fromY, (toX + fromX) / 2, (toY + fromY) / 2)
    }

    /*
     * Drawable
     */

    override fun color(): Int {
        return color
    }

    override fun draw(canvas: Canvas?, paint: Paint, targetImageSize: Size) {
        // The path is empty after deserialization or reset, so it is rebuilt for this size.
        // Otherwise the existing path is drawn unchanged, even if targetImageSize differs.
        if (path.isEmpty && points.isNotEmpty()) {
            rebuild(targetImageSize)
        }
        canvas?.drawPath(path, paint)
    }

    /**
     * The points stay, so the next draw rebuilds the path for the size passed then.
     */
    override fun reset() {
        path.reset()
    }

    /**
     * Repeats the live construction: move to the first point, add one bezier per following point,
     * then snap the last point onto the first when connectEnds is set.
     */
    private fun rebuild(targetImageSize: Size) {
        points.first().let { first ->
            path.moveTo(first.x.absoluteX(targetImageSize), first.y.absoluteY(targetImageSize))
            var last = first
            for (it in points.drop(1)) {
                path.bezier(last.x.absoluteX(targetImageSize), last.y.absoluteY(targetImageSize),
                        it.x.absoluteX(targetImageSize), it.y.absoluteY(targetImageSize))
                last = it
            }
            if (connectEnds) {
                path.setLastPoint(points.first().x.absoluteX(targetImageSize),
                        points.first().y.absoluteY(targetImageSize))
            }
        }
    }
}
