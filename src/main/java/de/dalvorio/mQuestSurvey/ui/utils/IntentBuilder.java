package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.QuestionTypeActivity;

/**
 * Builds the intents that open a survey screen for a survey element, switch between master and
 * companion survey and return to the start screen when a survey ends.
 */
public class IntentBuilder {

	public static final String EXTRA_DATA_SET_ID = "dataSetId";
	public static final String EXTRA_QUESTIONNAIRE_ID = "questionnaireId";
	public static final String EXTRA_FOLLOW_UP_QUESTIONNAIRE = "followUpQuestionnaire";
	public static final String EXTRA_COMPANION_SURVEY_CONTEXT = "companionSurveyContext";
	public static final String EXTRA_SWITCH_SURVEY = "switchSurvey";

	/**
	 * Every element type, the matrix included, is shown by {@link QuestionTypeActivity}.
	 */
	public static Intent getIntentForSurveyElementType(Activity context, ISurveyElement surveyElement) {
		return new Intent(context, QuestionTypeActivity.class);
	}

	/**
	 * @param switchTo 1001 for the companion survey, 1002 for the master survey
	 */
	public static Intent switchSurveyIntent(Activity context, CompanionSurveyContext companionSurveyContext, int switchTo) {
		Intent intent = new Intent(context, MQuest.getConfiguration().getRootActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_COMPANION_SURVEY_CONTEXT, companionSurveyContext);
		intent.putExtra(EXTRA_SWITCH_SURVEY, switchTo);
		return intent;
	}

	/**
	 * The start screen, after the survey of the data set ended.
	 */
	public static Intent finishSurveyIntent(Activity context, int dataSetId, String questionnaireId, String followUpQuestionnaire) {
		Intent intent = new Intent(context, MQuest.getConfiguration().getRootActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_DATA_SET_ID, dataSetId);
		intent.putExtra(EXTRA_QUESTIONNAIRE_ID, questionnaireId);
		intent.putExtra(EXTRA_FOLLOW_UP_QUESTIONNAIRE, followUpQuestionnaire);
		return intent;
	}
}
