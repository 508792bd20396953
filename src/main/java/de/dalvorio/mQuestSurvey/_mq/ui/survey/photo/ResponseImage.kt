/*
 * Holds an image path and an array of shape strings, both mutable.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo

class ResponseImage(var path: String = "") {
    var shapes: Array<String> = arrayOf()
}
