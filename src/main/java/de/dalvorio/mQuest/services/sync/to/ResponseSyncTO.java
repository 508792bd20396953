package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;

/**
 * One response of a result as uploaded to the server.
 */
public class ResponseSyncTO
{
	@JsonProperty(value = "questionId")
	private int questionId;

	@JsonProperty(value = "dynamicChapterIterationId")
	private long dynamicChapterIterationId;

	@JsonProperty(value = "responseText")
	private String responseText;

	@JsonProperty(value = "responseAclKey")
	private String responseAclKey;

	public ResponseSyncTO()
	{
	}

	public ResponseSyncTO(IBResponse response)
	{
		this.questionId = response.getQuestionId();
		this.dynamicChapterIterationId = response.getDynamicChapterIterationId();
		this.responseText = response.getResponseText();
		this.responseAclKey = response.getResponseAclKey();
	}
}
