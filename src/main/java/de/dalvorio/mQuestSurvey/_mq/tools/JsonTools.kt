/*
 * Extracts a string from a JSONObject by a dot-separated key path. resolve splits the path, and
 * resolvePath descends one key per JSONObject level, consuming the list from the front. A
 * JSONArray ends the walk as its elements joined by semicolons; any other value ends it as its
 * toString.
 */
package de.dalvorio.mQuestSurvey._mq.tools

import de.dalvorio.core.mese.util.StringUtil
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JsonTools
{

    private val log: IMQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor(this::class.simpleName)

    fun resolve(jsonKeyPath: String, jsonObject: JSONObject): String
    {
        return try
        {
            resolvePath(jsonObject, jsonKeyPath.split(JSON_PATH_DELIMITER).toMutableList())
        }
        catch (exception: JSONException)
        {
            // A missing key makes JSONObject.get throw, so an unresolvable path yields an empty
            // string after logging.
            log.error("Error resolving json-key-path: $jsonKeyPath", exception)
            ""
        }
    }

    private fun resolvePath(claim: Any?, pathElements: MutableList<String>): String
    {
        if (claim == null)
            return ""
        else if (claim is JSONObject)
        {
            return if (pathElements.isEmpty())
                claim.toString()
            else
                resolvePath(claim.get(pathElements.removeAt(0)), pathElements)
        }
        else if (claim is JSONArray)
        {
            // Any remaining path elements are ignored here: a.b on {"a":[1,2]} returns "1;2".
            val claimArray = mutableListOf<String>()
            for (i in 0 until claim.length())
                claimArray.add(claim.get(i).toString())
            return StringUtil.join(claimArray, ";")
        }

        return claim.toString()
    }

    companion object
    {
        val it = JsonTools()
        private val JSON_PATH_DELIMITER: Pattern = Pattern.compile("\\.")
    }

}
