/*
 * Result type for a "list" survey-data request; response holds the list payload, status defaults
 * to -1.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

data class SurveyDataListResponse(
    var status: Int = -1,
    var query: Map<String, String> = emptyMap(),
    var response: List<Any> = emptyList()
) : SyncResponse()
