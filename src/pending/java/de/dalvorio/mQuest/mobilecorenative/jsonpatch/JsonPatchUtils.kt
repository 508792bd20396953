package de.dalvorio.mquest.mobilecorenative.jsonpatch

import com.reidsync.kxjsonpatch.JsonDiff
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

class JsonPatchUtils {
    fun diffAsString(old: String, new:String): String {
        // Parsing throws on invalid JSON; the array lists the patch operations that turn old into
        // new.
        val patch: JsonArray = JsonDiff.asJson(Json.parseToJsonElement(old), Json.parseToJsonElement(new))
        return Json.encodeToString(patch)
    }
}
