package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Represents a Shape
 *
 * Each shape has style attributes and overrides the behavior of its implemented protocols
 *
 * Accepts an open JSON complience for serialization / deserialization.
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "shape-type")
sealed class Shape(val color: Int): Motion, Drawable, JsonSerialization {

    override fun toJson(): String {
        return super.toJson()
    }

    companion object {
        /**
         * Each string is read on its own, and shape-type picks the subclass, such as "polygon".
         * One malformed string throws and no list is returned.
         */
        fun parse(jsonShapes: Array<String>): List<Shape> {
            val shapes = mutableListOf<Shape>()
            for(js in jsonShapes) {
                shapes.add(jacksonObjectMapper().readValue<Shape>(js))
            }
            return shapes
        }
    }
}
