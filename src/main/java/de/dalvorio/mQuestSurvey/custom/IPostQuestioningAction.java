package de.dalvorio.mQuestSurvey.custom;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

/**
 * A customer action that runs when a survey is about to end. The class is named by the questionnaire property or
 * configuration key <code>custom_post_qning_action</code>.
 */
public interface IPostQuestioningAction {

	/**
	 * @param questionnaire the questionnaire of the ending survey
	 * @param resultId the data set, or -1 when it is not known
	 */
	void action(IBQuestionnaire questionnaire, int resultId, Activity activity);
}
