/*
 * Computes the JSON Patch that turns one JSON text into another and returns it as JSON text.
 */
package de.dalvorio.mquest.mobilecorenative.jsonpatch

import com.fasterxml.jackson.databind.ObjectMapper
import io.fabric8.zjsonpatch.JsonDiff

class JsonPatchUtils {
    fun diffAsString(old: String, new:String): String {
        val mapper = ObjectMapper()
        // Malformed input makes readTree throw before any diff is computed.
        val patch = JsonDiff.asJson(mapper.readTree(old), mapper.readTree(new))
        return mapper.writeValueAsString(patch)
    }
}
