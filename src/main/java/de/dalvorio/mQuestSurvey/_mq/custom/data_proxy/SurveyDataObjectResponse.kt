/*
 * Result type for any survey-data request whose type is not "list"; response holds a keyed object
 * payload.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

data class SurveyDataObjectResponse(
    var status: Int = -1,
    var query: Map<String, String> = emptyMap(),
    var response: Map<String, Any> = emptyMap()
) : SyncResponse()
