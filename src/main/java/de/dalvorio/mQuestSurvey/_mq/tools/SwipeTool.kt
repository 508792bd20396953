/*
 * Classifies a touch gesture as a swipe direction from its start and end MotionEvents. State lives
 * in one shared instance: startSwipe records the start time and position, then getDirection
 * records the end, checks duration and cancellation, and tests the four directions.
 * cancelSwipeAction and setTimeLeft may be called between the two to veto the swipe or override
 * its measured duration.
 */
package de.dalvorio.mQuestSurvey._mq.tools

import android.os.SystemClock
import android.view.MotionEvent

import kotlin.math.abs

/**
 * Time is in elapsedRealtime milliseconds and distances are in event coordinates; a swipe needs at
 * least 200 along its axis and at most 150 across it, so no two direction tests can both pass.
 */
private const val TIME_LEFT_MAX = 300
private const val DISTANCE_MIN_X = 200
private const val DISTANCE_MIN_Y = 200
private const val DISTANCE_MAX_X = 150
private const val DISTANCE_MAX_Y = 150

class SwipeTool private constructor()
{

    companion object
    {

        var instance = SwipeTool()

    }

    private var cancelSwipeAction = false
    private var startTime = 0L
    private var xStart = 0
    private var yStart = 0
    private var xEnd = 0
    private var yEnd = 0
    private var swipeDeltaX = 0
    private var swipeDeltaY = 0
    private var timeLeft = 0L

    fun startSwipe(event: MotionEvent)
    {
        startTime = SystemClock.elapsedRealtime()
        cancelSwipeAction = false
        xStart = event.x.toInt()
        yStart = event.y.toInt()
    }

    fun getDirection(event: MotionEvent): SwipeDirection
    {
        xEnd = event.x.toInt()
        yEnd = event.y.toInt()

        if (xStart < 0 || yStart < 0 || xEnd < 0 || yEnd < 0)
            cancelSwipeAction = true

        calcSwipeDeltas()
        // Example: start (100,500) and end (400,560) within 200 ms give deltas 300 and 60, so
        // RIGHT; an end of (350,680) gives 250 and 180, so NONE.
        return if (!isSwipeValid(SystemClock.elapsedRealtime()))
            SwipeDirection.NONE
        else
            if (swipedLeft())
                SwipeDirection.LEFT
            else
                if (swipedDown())
                    SwipeDirection.DOWN
                else
                    if (swipedRight())
                        SwipeDirection.RIGHT
                    else
                        if (swipedUp())
                            SwipeDirection.UP
                        else
                            SwipeDirection.NONE
    }

    private fun isSwipeValid(endTime: Long): Boolean
    {
        // A preset timeLeft overrides the measured time. Both values are reset afterwards, so a
        // preset applies once; a getDirection without a new startSwipe measures from zero and so
        // exceeds 300.
        if (timeLeft == 0L)
            timeLeft = endTime - startTime
        val swipeValid = timeLeft <= TIME_LEFT_MAX && !cancelSwipeAction
        startTime = 0L
        timeLeft = 0L
        return swipeValid
    }

    private fun calcSwipeDeltas()
    {
        swipeDeltaX = abs(xEnd - xStart)
        swipeDeltaY = abs(yEnd - yStart)
    }

    private fun swipedLeft(): Boolean
    {
        return (xStart > xEnd && swipeDeltaX >= DISTANCE_MIN_X
                && swipeDeltaY <= DISTANCE_MAX_Y)
    }

    private fun swipedDown(): Boolean
    {
        return (yStart < yEnd && swipeDeltaY >= DISTANCE_MIN_Y
                && swipeDeltaX <= DISTANCE_MAX_X)
    }

    private fun swipedRight(): Boolean
    {
        return (xStart < xEnd && swipeDeltaX >= DISTANCE_MIN_X
                && swipeDeltaY <= DISTANCE_MAX_Y)
    }

    private fun swipedUp(): Boolean
    {
        return (yStart > yEnd && swipeDeltaY >= DISTANCE_MIN_Y
                && swipeDeltaX <= DISTANCE_MAX_X)
    }

    fun cancelSwipeAction()
    {
        cancelSwipeAction = true
    }

    fun setTimeLeft(timeLeft: Long)
    {
        this.timeLeft = timeLeft
    }

}
