/*
 * Turns survey element properties into a request context and writes fetched data back into the
 * survey's content providers. First, prepareRequest prepares flagged providers. Next,
 * getRequestContext turns a type-9 composite element into a key/value map using one of three
 * versions. When a response arrives, applyObjectResponse or applyListResponse copies it into
 * matching providers and refreshes their adapter rows. Apart from its logger the class keeps no
 * state, and callers reach a shared instance through the companion object.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuest.base.ElementPropertiesReader
import de.dalvorio.mQuest.base.SurveyModel
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey._mq.tools.JsonTools
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter
import de.dalvorio.mQuestSurvey.survey.content.AbstractUserInputContentProvider
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController
import org.json.JSONArray
import org.json.JSONObject

class SurveyDataRequestControl {

    private val log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("SurveyDataRequestControl")

    fun prepareRequest(adapter: SurveyViewAdapter) {
        for (i in 0 until adapter.contentProviderCount) {
            val contentProvider = adapter.getContentProvider(i)
            // Only providers whose element has survey_data_request_context set to true get
            // prepareResponse; every other provider is left untouched.
            if (SurveyModel.getBoolProperty(contentProvider.surveyElementModel, "survey_data_request_context", false)) {
                contentProvider.prepareResponse()
            }
        }
    }

    //V1 and V2 read the child questions, V3 reads the element properties
    fun getRequestVersion(compositeSurveyElement: ISurveyElement?): String {
        // A missing property yields "1", and getRequestContext sends any value other than "2" or
        // "3" to V1 as well.
        return SurveyModel.getStringProperty(compositeSurveyElement, "survey_data_request_version", "1")
    }

    fun getRequestContext(compositeSurveyElement: ISurveyElement?): Map<String, String> {
        // Null or any type other than 9 gives an empty map; the casts to ICompositeQuestion below
        // rely on this type check.
        if (compositeSurveyElement != null && compositeSurveyElement.type == 9) {
            val requestVersion = getRequestVersion(compositeSurveyElement)

            return when (requestVersion) {
                "3" -> getRequestContextV3(compositeSurveyElement)
                "2" -> getRequestContextV2(compositeSurveyElement as ICompositeQuestion)
                else -> getRequestContextV1(compositeSurveyElement as ICompositeQuestion)
            }
        }
        return emptyMap()
    }

    /**
     * Each flagged child adds one entry, with the key from its context key property and the value
     * from its response text. Children lacking either are skipped, and a repeated key keeps the
     * later child's value. For example, children keyed "line" and "stop" answered "5" and "A" give
     * {line=5, stop=A}.
     */
    private fun getRequestContextV1(composite: ICompositeQuestion): Map<String, String> {
        val requestContext = HashMap<String, String>()
        for (item in composite.compositeQnList) {
            val element = item as ISurveyElement
            if (SurveyModel.getBoolProperty(element, "survey_data_request_context", false)) {
                val key = SurveyModel.getStringProperty(element, "survey_data_request_context_key", null) ?: continue
                val value = element.response.responseText ?: continue
                requestContext[key] = value
            }
        }
        return requestContext
    }

    /**
     * The key is the response of a child carrying a context key property, and the value is the
     * response of a child carrying a context value property, so the result has at most one entry.
     * A child with both properties counts only as the key. If several children match, the last one
     * that has a response wins.
     */
    private fun getRequestContextV2(composite: ICompositeQuestion): Map<String, String> {
        var requestContextKey: String? = null
        var requestContextValue: String? = null
        for (item in composite.compositeQnList) {
            val element = item as ISurveyElement
            if (SurveyModel.getStringProperty(element, "survey_data_request_context_key", null) != null) {
                // A child without response text is skipped, so an earlier child's key stays in
                // place.
                requestContextKey = element.response.responseText ?: continue
            } else if (SurveyModel.getStringProperty(element, "survey_data_request_context_value", null) != null) {
                requestContextValue = element.response.responseText ?: continue
            }
        }

        // If either side was never found, the result is empty rather than a partial entry.
        if (requestContextKey != null && requestContextValue != null) {
            return mapOf(requestContextKey to requestContextValue)
        }
        return emptyMap()
    }

    /**
     * No children are read here. Every element property starting with the prefix becomes an entry,
     * with the prefix cut off the key and the value run through expression replacement. For
     * example, "survey_data_request_key__line" becomes the key "line".
     */
    private fun getRequestContextV3(compositeSurveyElement: ISurveyElement?): Map<String, String> {
        val requestContext = HashMap<String, String>()
        val requestContextPrefix = "survey_data_request_key__"
        val keyValueEntries = ElementPropertiesReader.getEntriesForKeysStartingWith(compositeSurveyElement?.elementProperties, requestContextPrefix)
        for (entry in keyValueEntries) {
            val value = QuestioningController.getInstance().getReplacedExpressionText(entry.value)
            val key = entry.key.substring(requestContextPrefix.length)
            requestContext[key] = value
        }
        return requestContext
    }

    fun applyObjectResponse(objectResponse: SurveyDataObjectResponse, adapter: SurveyViewAdapter) {
        for (i in 0 until adapter.contentProviderCount) {
            val contentProvider = adapter.getContentProvider(i)

            // Only providers whose element is type 3 or 4 and has a response key property are
            // filled; all others get null here and are skipped.
            val dataUrlPropertyKey = requestResponseKey(contentProvider.surveyElementModel)
            if (dataUrlPropertyKey != null) {
                // The property value is a key path that is looked up in the object response, and
                // the resolved string becomes the provider's response.
                val response = resolve(dataUrlPropertyKey, objectResponse.response)

                // This cast requires every provider matched above to be an
                // AbstractUserInputContentProvider.
                val inputContentProvider = contentProvider as AbstractUserInputContentProvider
                inputContentProvider.getData().response = response
                adapter.notifyContentProviderResponseSectionChanged(i)
            }
        }
    }

    fun applyListResponse(listResponse: SurveyDataListResponse, adapter: SurveyViewAdapter) {

        for (i in 0 until adapter.contentProviderCount) {
            val contentProvider = adapter.getContentProvider(i)

            // The break means only the first type-3 provider with a survey_data_request_response
            // property receives the list. This method also calls triggerReaction, which
            // applyObjectResponse does not.
            if (isResponseDataContainer(contentProvider.surveyElementModel)) {
                // The list is stored as JSON array text, not as separate values.
                val response = JSONArray(listResponse.response).toString()

                val inputContentProvider = contentProvider as AbstractUserInputContentProvider
                inputContentProvider.getData().response = response
                adapter.notifyContentProviderResponseSectionChanged(i)
                inputContentProvider.triggerReaction()
                break
            }
        }
    }

    fun surveyDataResponseType(compositeElement: ISurveyElement): String {
        // Returns "object" when the property is absent.
        return SurveyModel.getStringProperty(compositeElement, "survey_data_response_type", "object")
    }

    private fun requestResponseKey(surveyElement: ISurveyElement?): String? {
        if (surveyElement == null) { return null }

        return when (surveyElement.type) {
            3,
            4 -> {

                SurveyModel.getStringProperty(surveyElement, "survey_data_request_response_key", null)
            }
            else -> { null }
        }
    }

    private fun resolve(jsonKeyPath: String, jsonObject: Map<String, Any?>): String {
        // The map is wrapped in a JSONObject so that JsonTools can walk the key path through it.
        val obj = JSONObject(jsonObject)
        return JsonTools.it.resolve(jsonKeyPath, obj)
    }

    private fun isResponseDataContainer(surveyElement: ISurveyElement?): Boolean {
        if (surveyElement == null) { return false }
        return surveyElement.type == 3
                && SurveyModel.getStringProperty(surveyElement, "survey_data_request_response", null) != null
    }

    companion object {
        /**
         * Shared instance used as SurveyDataRequestControl.it.
         */
        val it = SurveyDataRequestControl()
    }
}
