/*
 * Implements a press-twice-to-exit rule. The first call shows a toast and sets a flag, and a
 * second call within two seconds finishes the activity. A timer clears the flag after 2000 ms. For
 * an AbstractMQuestBaseActivity, every call is ignored while its wait screen is showing.
 * getInstance hands out one shared object, so the flag carries over between activities.
 */
package de.dalvorio.mQuestSurvey.ui.utils

import android.app.Activity
import android.widget.Toast

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity

import java.util.Timer
import java.util.TimerTask

class TwoTabAppLeaver private constructor() {
    /**
     * Volatile because the timer thread clears the flag while the UI thread reads it.
     */
    @Volatile
    private var keyDownHasBeenPressedOnce = false

    fun tryLeavingTheApp(mQuestStart: Activity) {
        if (mQuestStart is AbstractMQuestBaseActivity) {
            if (keyDownHasBeenPressedOnce && !mQuestStart.isWaitscreenShowing) {
                mQuestStart.finish()
            } else if (!mQuestStart.isWaitscreenShowing) {
                setTimer(mQuestStart)
            }
        } else {
            if (keyDownHasBeenPressedOnce) {
                mQuestStart.finish()
            } else {
                setTimer(mQuestStart)
            }
        }
    }

    private fun setTimer(mQuestStart: Activity) {
        keyDownHasBeenPressedOnce = true
        Toast.makeText(mQuestStart, infoText, Toast.LENGTH_SHORT).show()
        // Timer(true) makes a daemon thread, so a pending reset never keeps the process alive.
        // Each first press creates a new timer.
        val timer = Timer(true)
        timer.schedule(
            object : TimerTask() {
                override fun run() {
                    keyDownHasBeenPressedOnce = false
                }
            },
            2000,
        )
    }

    private val infoText: String
        get() = I18NTexts.getI18NText("TWO_TAB_LEAVING_CLASS_TEXT")

    companion object {
        private var instance: TwoTabAppLeaver? = null

        fun getInstance(): TwoTabAppLeaver {
            if (instance == null) {
                instance = TwoTabAppLeaver()
            }
            return instance as TwoTabAppLeaver
        }
    }
}
