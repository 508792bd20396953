/*
 * Mutable holder for a single questioning session that also serves as the Survey.State its Survey
 * reads from. The setters for questionnaire, result, task and training flag drop the cached
 * Survey, so the next getSurvey builds a new one from current values. Result, path cache and
 * current element reach the Survey live through the State callbacks instead of being copied into
 * it.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;
import java.util.Vector;

public class QuestioningState implements IQuestioningState, Survey.State{


	private boolean firstQuestionAlreadyAsked = false;
	private boolean validateLeftOverview = false;
	private int activatedCommand = -1;
	private int currentSurveyElementId = -1;
	private IBResult bResult = null;
	private IBQuestionnaire bQuestionnaire = null;
	private ISurveyElement surveyElement = null;
	private Vector preQningForms;
	/**
	 * Stays -1 until setStatus is called; no status constant in IQuestioningState uses -1.
	 */
	private int status = -1;
	private String language;
	private String interviewer;
	private String qnnaireName;
	private long id;
	private int resultPersistId;
	private int qnnairePersistId;
	/**
	 * Created once per state and never replaced, so every caller of getPathCache or pathCache
	 * shares and mutates the same table.
	 */
	private Hashtable pathCache = new Hashtable();
	private Survey survey = null;
	private String taskId;
	private boolean trainingMode = false;
	private IBTask task;


	/**
	 * Only id and questionnaire name are fixed here; everything else starts at its field default
	 * and is filled in by setters.
	 */
	public QuestioningState(long id, String questionnaireName)
	{
		this.id = id;
		this.qnnaireName = questionnaireName;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}


	public IBResult getBResult()
	{
		return bResult;
	}

	/**
	 * Clearing survey first makes the next getSurvey construct a new Survey. Passing null keeps
	 * the previous resultPersistId rather than resetting it.
	 */
	public void setBResult(IBResult result)
	{
		survey = null;
		bResult = result;
		if(result != null) resultPersistId = result.getPersistId();
	}


	public IBQuestionnaire getBQuestionnaire()
	{
		return bQuestionnaire;
	}


	public void setBQuestionnaire(IBQuestionnaire questionnaire)
	{
		survey = null;
		bQuestionnaire = questionnaire;
		if(questionnaire != null) qnnairePersistId = questionnaire.getPersistId();
	}

	public String getQuestionnaireId()
	{
		return qnnaireName;
	}

	public String getInterviewer()
	{
		return interviewer;
	}

	public void setInterviewer(String interviewer)
	{
		this.interviewer = interviewer;
	}

	public ISurveyElement getCurrentSurveyElement()
	{
		return this.surveyElement;
	}

	public void setCurrentSurveyElement(ISurveyElement surveyElement)
	{
		this.surveyElement = surveyElement;
	}


	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public long getId()
	{
		return id;
	}

	public boolean isFirstQuestionAlreadyAsked()
	{
		return firstQuestionAlreadyAsked;
	}

	public void setFirstQuestionAlreadyAsked(boolean firstQuestionAlreadyAsked)
	{
		this.firstQuestionAlreadyAsked = firstQuestionAlreadyAsked;
	}


	@Deprecated
	public boolean isValidateOverviewChapterLeft()
	{
		return validateLeftOverview;
	}

	@Deprecated
	public void setValidateOverviewChapterLeft(boolean flag)
	{
		this.validateLeftOverview = flag;
	}


	public void setPreQningForms(Vector preQningForms)
	{
		this.preQningForms = preQningForms;
	}


	public Vector getPreQningForms()
	{
		return preQningForms;
	}



	public Hashtable getPathCache() {
		return pathCache;
	}

	public int getResultPersistId()
	{
		return resultPersistId;
	}

	public int getQnnairePersistId() {
		return qnnairePersistId;
	}

    public String getTaskId()
    {
        return taskId;
    }

    public void setTaskId(String taskId)
    {
        this.taskId = taskId;
    }

    /**
     * The training flag is fixed into a Survey when it is constructed, so the cached Survey is
     * discarded here to pick up the new value.
     */
    public void setTrainingMode(boolean trainingMode)
    {
        this.survey = null;
		this.trainingMode = trainingMode;
    }

    public boolean isTrainingMode()
    {
        return this.trainingMode;
    }

    public IBTask getTask()
    {
        return task;
    }

    public void setTask(IBTask task)
    {
		this.survey = null;
		this.task = task;
    }

	/**
	 * Lazily builds and caches the Survey from id, task, questionnaire and training flag, passing
	 * this object as its State; any of the clearing setters above forces a rebuild on the next
	 * call.
	 */
	public Survey getSurvey()
	{
		if(survey == null)
		{
			survey = new Survey(id, task, bQuestionnaire, trainingMode, this);
		}
		return survey;
	}

	public void setSurvey(Survey survey) {
		this.survey = survey;
	}

	@Override
	public IBResult result() {
		return bResult;
	}

	@Override
	public Hashtable pathCache() {
		return pathCache;
	}

	@Override
	public ISurveyElement currentSurveyElement() {
		return surveyElement;
	}

	@Override
	public long subContextId()
	{
		// Returns -1 when there is no result or the result has no dynamic context; otherwise the
		// sub-context id of the result's survey context.
		return bResult!=null && bResult.hasDynamicContext()? bResult.getSurveyContext().getSubContextId() : -1;
	}
}
