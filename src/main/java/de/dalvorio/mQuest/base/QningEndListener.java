package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;

/**
 * Told by the questioning UI when a survey ends or switches between master and companion survey.
 */
public interface QningEndListener {

	/**
	 * @param terminationState how the survey ended
	 * @param questionnaireId the questionnaire of the survey
	 */
	void qningEnded(int terminationState, String questionnaireId);

	void switchToCompanionSurvey(CompanionSurveyContext context);

	void switchToMasterSurvey(CompanionSurveyContext context);
}
