package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import android.graphics.Canvas
import android.graphics.Paint
import android.util.Size

/**
 * A shape that draws itself onto a canvas of the given size in its own colour.
 */
interface Drawable {
    fun color(): Int
    fun draw(canvas: Canvas?, paint: Paint, targetImageSize: Size)
    /** Drops what was derived from an earlier draw size, so the next draw starts afresh. */
    fun reset()
}
