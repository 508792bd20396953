package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;

/**
 * Keeps the state of running (and paused) surveys under their survey key.
 */
public interface IQuestioningStateDAO {

	IQuestioningState createNewQningState(long surveyKey, String questionnaireId);

	IQuestioningState getQningState(long surveyKey);

	boolean isQningStateExisting(long surveyKey);

	void storeQningState(IQuestioningState state);

	void removeQningState(long surveyKey);
}
