/*
 * Swipe results; NONE means that no swipe was recognised.
 */
package de.dalvorio.mQuestSurvey._mq.tools

enum class SwipeDirection {
    NONE, LEFT, RIGHT, DOWN, UP
}
