/*
 * Gives implementers a default toJson that serializes the object itself with a new Jackson
 * ObjectMapper.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import com.fasterxml.jackson.databind.ObjectMapper

interface JsonSerialization {
    fun toJson(): String = ObjectMapper().writeValueAsString(this)
}
