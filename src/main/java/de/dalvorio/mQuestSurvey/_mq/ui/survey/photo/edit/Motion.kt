package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.util.Size
import android.view.MotionEvent

/**
 * Follows a touch gesture on an image view. Points are kept relative to the image size (0..1),
 * so a shape can be drawn again at any size: absolute = relative × size.
 */
interface Motion {
    fun start(event: MotionEvent?, imageSize: Size)
    fun drawing(event: MotionEvent?, imageSize: Size)
    fun end(event: MotionEvent?, imageSize: Size)

    fun relativeX(x: Float, size: Size): Float = x.relativeX(size)
    fun relativeY(y: Float, size: Size): Float = y.relativeY(size)
    fun absoluteX(x: Float, size: Size): Float = x.absoluteX(size)
    fun absoluteY(y: Float, size: Size): Float = y.absoluteY(size)
}

fun Float.relativeX(size: Size): Float = this / size.width
fun Float.relativeY(size: Size): Float = this / size.height
fun Float.absoluteX(size: Size): Float = this * size.width
fun Float.absoluteY(size: Size): Float = this * size.height
