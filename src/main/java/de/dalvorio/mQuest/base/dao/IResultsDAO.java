package de.dalvorio.mQuest.base.dao;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;

/**
 * Creates, stores and reads results (data sets) and their responses.
 */
public interface IResultsDAO {

	IBResults createResults(String questionnaireId);

	IBResult createResult(String questionnaireId);

	/**
	 * @return a new, empty response belonging to the result with the given id
	 */
	IBResponse createResponseInstance(int resultId);

	IBChoiceAnswer createChoiceAnswer(int choiceId, int questionId, String code, String text);

	IBResults getResults(String questionnaireId);

	IBResult getResult(String questionnaireId, int resultId);

	IBResult getResult(int resultId);

	/**
	 * @return the ids of the questionnaires that have results
	 */
	String[] getResultsList();

	int[] getResultIdsOfQuestionnaire(String questionnaireId, int[] states);

	int[] getResultIdListOfTask(String taskId, int[] states);

	/**
	 * @return the ids of the results of the task in the states that ended at most the given minutes ago
	 */
	int[] getResultIdListOfTask(String taskId, int[] states, float minutes);

	IBResponse getResponse(int responseId);

	IBResponse getResponse(String questionnaireId, int resultId, long iterationId, int questionId);

	IBResponse getResponse(String questionnaireId, IBResult result, long iterationId, int questionId);

	ResponseIdentifier[] getResponseIdentifierOfIteration(int resultId, int iterationId);

	void storeResult(IBResult result, String questionnaireId);

	void storeResults(IBResults results);

	void storeResponse(IBResult result, IBResponse response, String questionnaireId);

	void deleteResponse(String questionnaireId, IBResult result, long iterationId, int questionId);

	void deleteResult(String questionnaireId, int resultId, boolean deleteMedia);

	void updateQuestioningTree(int resultId, SortedHashtable questioningTree);

	/**
	 * Marks the result as synchronized.
	 */
	void syncResult(IBResult result, IBQuestionnaire questionnaire);

	void cleanUp();
}
