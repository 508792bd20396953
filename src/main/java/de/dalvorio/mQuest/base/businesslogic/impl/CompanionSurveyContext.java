package de.dalvorio.mQuest.base.businesslogic.impl;

import java.io.Serializable;

/**
 * Link between a master survey and its companion survey: the data set ids (-1 if a data set does
 * not exist yet) and the questionnaires of both.
 */
public class CompanionSurveyContext implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int masterSurveyDataSetId;
	private final int companionSurveyDataSetId;
	private final String masterQuestionnaire;
	private final String companionQuestionnaire;

	public CompanionSurveyContext(int masterSurveyDataSetId, int companionSurveyDataSetId, String masterQuestionnaire,
			String companionQuestionnaire) {
		this.masterSurveyDataSetId = masterSurveyDataSetId;
		this.companionSurveyDataSetId = companionSurveyDataSetId;
		this.masterQuestionnaire = masterQuestionnaire;
		this.companionQuestionnaire = companionQuestionnaire;
	}

	public int getMasterSurveyDataSetId() {
		return masterSurveyDataSetId;
	}

	public int getCompanionSurveyDataSetId() {
		return companionSurveyDataSetId;
	}

	public String getMasterQuestionnaire() {
		return masterQuestionnaire;
	}

	public String getCompanionQuestionnaire() {
		return companionQuestionnaire;
	}
}
