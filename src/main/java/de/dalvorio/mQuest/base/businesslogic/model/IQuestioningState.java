/*
 * Declares the read/write contract for one questioning session: integer status codes, the
 * questionnaire, result and task it works on, interviewer and language, the current survey
 * element, and a Survey view over that state. The UI and the business logic read and write these
 * values through one shared object.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This interface represents the state required to perform a questionnaire. It holds all states needed to present
 * the current page to the UI on the one hand and maintain the user input data on the other hand.
 */
public interface IQuestioningState
{

	/**
	 * Values for getStatus and setStatus; each constant is a distinct int from 1 to 8, and nothing
	 * here restricts setStatus to these values.
	 */
	public static final int RUNNING_QNING = 1;
	public static final int CANCELED_QNING = 2;
	public static final int PAUSED_QNING = 3;
	public static final int FINISHED_QNING = 4;
	public static final int RESTARTED_QNING = 5;
	public static final int QUESTIONNAIRE_PASSWORD_INCORRECT_QNING = 6;
	public static final int END_COMPANION_SURVEY_PROCEED_WITH_MASTER = 7;
	public static final int END_MASTER_SURVEY_PROCEED_WITH_COMPANION = 8;


	public IBResult getBResult();
	public String getQuestionnaireId();
	public String getInterviewer();
	public ISurveyElement getCurrentSurveyElement();
	public int getStatus();
	public IBQuestionnaire getBQuestionnaire();
	public long getId();
	public boolean isFirstQuestionAlreadyAsked();
	@Deprecated
	public boolean isValidateOverviewChapterLeft();
	/**
	 * The raw Vector and Hashtable types carry no element types, so callers must know what they
	 * store.
	 */
	public Vector getPreQningForms();
	public Hashtable getPathCache();
	public int getResultPersistId();
	public int getQnnairePersistId();
	public IBTask getTask();
	public String getTaskId();
	public boolean isTrainingMode();
	public Survey getSurvey();
	public void setSurvey(Survey survey);
	public String getLanguage();

	public void setLanguage(String language);
	public void setBResult(IBResult result);
	public void setBQuestionnaire(IBQuestionnaire questionnaire);
	public void setInterviewer(String interviewer);
	public void setCurrentSurveyElement(ISurveyElement surveyElement);
	public void setStatus(int status);
	public void setTask(IBTask task);
	public void setTaskId(String taskId);
	public void setTrainingMode(boolean trainingMode);
	public void setFirstQuestionAlreadyAsked(boolean firstQuestionAlreadyAsked);

	@Deprecated
	public void setValidateOverviewChapterLeft(boolean flag);
	public void setPreQningForms(Vector preQningForms);
}
