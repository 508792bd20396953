/*
 * Copies a drawable through its constant state and mutates it, returning the receiver itself when
 * there is no constant state.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.views

import android.graphics.drawable.Drawable

fun Drawable.clone(): Drawable {
    val cstate = constantState
    return cstate?.newDrawable()?.mutate() ?: this
}
