package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.util.ArrayList;
import java.util.List;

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

	/** The choices of a choice, rank or image-map answer, in their stored order; null for other answers. */
	@JsonProperty(value = "selectedChoices")
	private List<ChoiceSyncTO> selectedChoices;

	public ResponseSyncTO()
	{
	}

	public ResponseSyncTO(IBResponse response)
	{
		this.questionId = response.getQuestionId();
		this.dynamicChapterIterationId = response.getDynamicChapterIterationId();
		this.responseText = response.getResponseText();
		this.responseAclKey = response.getResponseAclKey();
		if (response.getSelectedChoices() != null) {
			this.selectedChoices = new ArrayList<ChoiceSyncTO>();
			for (IChoice choice : response.getSelectedChoices()) {
				this.selectedChoices.add(new ChoiceSyncTO(choice));
			}
		}
	}

	/**
	 * One choice of a response as the engine stores it.
	 */
	public static class ChoiceSyncTO
	{
		@JsonProperty(value = "choiceId")
		private int choiceId;

		@JsonProperty(value = "surveyElementId")
		private int surveyElementId;

		@JsonProperty(value = "text")
		private String text;

		@JsonProperty(value = "selected")
		private boolean selected;

		public ChoiceSyncTO()
		{
		}

		public ChoiceSyncTO(IChoice choice)
		{
			this.choiceId = choice.getChoiceId();
			this.surveyElementId = choice.getSurveyElementId();
			this.text = choice.getText();
			this.selected = choice.isSelected();
		}
	}
}
