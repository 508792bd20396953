package de.dalvorio.mQuestSurvey.context.service;

import android.content.Context;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Describes the state the app was left in: a survey (or a training) that was interrupted, read from the markers the
 * survey start stores in the properties.
 */
public class MQuestStartStateDescription
{
	/**
	 * The state the app was left in.
	 */
	public enum State
	{
		NONE, PAUSED_QNNING, PAUSED_TRAINING_QNNING
	}

	private State state = State.NONE;

	private String taskId;

	private int resultId;

	private String questionnaireName;

	/**
	 * Reads the interrupted survey markers of the properties.
	 *
	 * @param context the application context
	 * @return the description, state {@link State#NONE} when no survey was interrupted
	 */
	public static MQuestStartStateDescription getCurrentState(Context context)
	{
		MQuestStartStateDescription description = new MQuestStartStateDescription();
		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		String questionnaireName = properties.getUTF(MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME, true, false);
		if (questionnaireName == null || questionnaireName.length() == 0)
		{
			return description;
		}
		Integer resultId = properties.getInt(MQuestConfigurationKeys.INTERRUPTED_RESULT_ID + questionnaireName, true, false);
		if (resultId == null)
		{
			return description;
		}
		description.questionnaireName = questionnaireName;
		description.resultId = resultId.intValue();
		description.state = properties.isTrainingMode() ? State.PAUSED_TRAINING_QNNING : State.PAUSED_QNNING;
		return description;
	}

	/**
	 * Forgets the description once it was handed out.
	 */
	public void clear()
	{
		state = State.NONE;
		taskId = null;
		resultId = 0;
		questionnaireName = null;
	}

	public State getState()
	{
		return state;
	}

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public int getResultId()
	{
		return resultId;
	}

	public String getQuestionnaireName()
	{
		return questionnaireName;
	}
}
