/*
 * State sets for StateListDrawable.addState and ColorStateList. A negative attribute id requires
 * that state to be absent. The first matching set wins, so the empty set must be added last.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base.views

class State {
    companion object {
        val checked: IntArray = intArrayOf(android.R.attr.state_checked)
        val pressed: IntArray = intArrayOf(android.R.attr.state_pressed)
        val pressed_and_checked: IntArray =
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed)
        val not_enabled_and_checked: IntArray =
            intArrayOf(android.R.attr.state_checked, -android.R.attr.state_enabled)
        val not_enabled: IntArray = intArrayOf(-android.R.attr.state_enabled)
        val all_other_states: IntArray = intArrayOf() // no attribute = like "android.R.attr.state_normal"

    }
}
