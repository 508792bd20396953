/*
 * Defines what question-type views may ask of the running interview: the questionnaire and current
 * element, responses by index, variables, ACL lists, and dataset, task and mode details. An
 * activity is attached through setContext, and an intent-style key names the context a question
 * activity runs in.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public interface IQuestionTypeController {
	
	/**
	 * The key whose int value selects the context, one of the constants 1 to 4 below. Value 1 is
	 * the default.
	 */
	public static final String QUESTION_ACTIVITY_CONTEXT = "questionActivityContext";
	public static final int QUESTION_ACTIVITY_CONTEXT_DEFAULT = 1;
	
	@Deprecated
	public static final int QUESTION_ACTIVITY_CONTEXT_REVIEW = 2;
	
	public static final int QUESTION_ACTIVITY_CONTEXT_INLINE = 3;
	public static final int QUESTION_ACTIVITY_CONTEXT_COMPOSITE_SUMMARY = 4;
	
	/**
	 * Returns the ACL source for the given element and may throw a business exception when it
	 * cannot be built.
	 */
	public DefaultMutableACLSource getACLList(ISurveyElement qestion) throws MQuestBusinessException;
	
	public QuestionVariable getQuestionVariable(String varId);

	public IQuestionnaire getQuestionnaire();
	
	public ISurveyElement getCurrentSurveyElement();

	public IBResponse getResponse( int responseIndex);
	
	public abstract String getInterviewCancelPassword();
	
	public abstract long getQningId();
	
	public abstract int getDataSetStatus();
	
	public abstract String getReplacedExpressionText(String text);
	
	public abstract boolean surveyRunsInspection();
	
	public abstract boolean isTrainingMode();
	
	/**
	 * Can also fail with a business exception, unlike most of the plain getters here.
	 */
	public abstract int getRecordResultID() throws MQuestBusinessException;
	
	public abstract void setContext(Activity activity);
	
	public abstract String getTaskId();
	
	public abstract String getQnnaireName();
	
	public abstract String getMediaVarname();

	public abstract boolean isAdoptResulsEnabled();
}
