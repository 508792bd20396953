package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.DateTimeUtilExt;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.ResultStatusTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * This class gives easy access to information related to survey results of a
 * specific group of surveys (e.g. completed surveys or those not synchronized
 * or those which belong to a task or are not part of a task).
 */
public class ResultsInformationBL {
	/**
	 * The questionnaire and the task id may be null here. Only the methods that need them check
	 * them, and those throw IllegalStateException.
	 */
	private final String questionnaire;
	private final String taskId;
	private final IResultsDAO resultsDAO;

	/**
	 * Takes the results DAO from the factory singleton. The other constructor lets the caller
	 * supply the DAO instead.
	 */
	public ResultsInformationBL(String taskId, String questionnaire) {
		this.questionnaire = questionnaire;
		this.taskId = taskId;
		resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
	}

	public ResultsInformationBL(IResultsDAO resultsDAO, String taskId, String questionnaire) {
		this.questionnaire = questionnaire;
		this.taskId = taskId;
		this.resultsDAO = resultsDAO;
	}

	/**
	 * Returns a list of results ids of the survey which are set in the
	 * constructor of this class, filtered by the status list states, which is
	 * passed in the paramenter.<br>
	 * If no results were found, {@code new int[0]} will be returned.
	 * 
	 * @see IResultsDAO#getResultIdsOfQuestionnaire(String, int[])
	 */
	public int[] getResultIdList(int[] states) {
		if (questionnaire == null) {
			throw new IllegalStateException("The questionnaire name must not be null");
		}
		// The DAO may return null. It is turned into an empty array, so callers of this method
		// never see null.
		int[] ids = resultsDAO.getResultIdsOfQuestionnaire(questionnaire, states);
		return ids == null ? new int[0] : ids;
	}

	/**
	 * Returns a list of result ids which have all possible states (see
	 * {@link ResultStatusTypes}) except those specified in the given state
	 * list.<br>
	 * If no results were found, {@code new int[0]} will be returned.
	 */
	public int[] getResultsWithAllStatesExcept(int[] statesToBeExcluded) {
		// A null exclusion list means nothing is excluded, so every state in ALL_STATES is
		// queried.
		if (statesToBeExcluded == null) {
			return getResultIdList(ResultStatusTypes.ALL_STATES);
		} else {
			List list = DataStructUtil.getIntegerListFromIntArray(ResultStatusTypes.ALL_STATES);
			Set complementList = new HashSet(list);
			for (int state : statesToBeExcluded) {
				// The int is boxed to an Integer before removal, so the lookup matches the Integer
				// elements built from ALL_STATES. A state that is not in ALL_STATES is ignored. If
				// every state is excluded, an empty state array goes to the DAO.
				complementList.remove(state);
			}
			// The order of states taken from the HashSet is unspecified. Only the set of states
			// matters for the query.
			return getResultIdList(DataStructUtil.getIntArrayFromCollection(complementList));
		}
	}

	/**
	 * Returns a list of results ids of the survey which are set in the
	 * constructor of this class and the current task, filtered by the status
	 * list states, which is passed in the paramenter.<br>
	 * If no results were found, {@code new int[0]} will be returned.
	 * 
	 * @see #getResultIdListOfTask(int[], float)
	 */
	public int[] getResultIdListOfTask(int[] states) {
		return getResultIdListOfTask(states, 0.f);
	}

	/**
	 * Returns a list of result ids of the survey and task set in the
	 * constructor.<br>
	 * The status of the collected results must:
	 * <ul>
	 * <li>Match one of the status in the {@code states} parameter.
	 * <li>If {@code minutes} > 0 then the end time of the results must be older
	 * than this number of minutes. (This allows to exclude surveys, which have
	 * been just completed)
	 * </ul>
	 * If no results were found, {@code new int[0]} will be returned.
	 * 
	 * @see de.dalvorio.mQuest.base.dao.IResultsDAO#getResultIdListOfTask(String,
	 *      int[], float)
	 */
	public int[] getResultIdListOfTask(int[] states, float minutes) {
		// This check comes before the minutes branch, so a null task always fails, whatever the
		// minutes.
		if (taskId == null) {
			throw new IllegalStateException("The taskId must not be null");
		}
		// Only a strictly positive minutes value applies the age filter. Zero, a negative value
		// and NaN all fall back to the unfiltered task query.
		int[] ids = minutes > 0 ? resultsDAO.getResultIdListOfTask(taskId, states, minutes) : resultsDAO.getResultIdListOfTask(taskId, states);
		return ids == null ? new int[0] : ids;
	}

	/**
	 * Returns a list of result ids for the survey and task set in the
	 * constructor, which have all possible states (see
	 * {@link ResultStatusTypes}) except those specified in the given state
	 * list.<br>
	 * If no results were found, {@code new int[0]} will be returned.
	 */
	public int[] getTaskResultsWithAllStatesExcept(int[] statesToBeExcluded) {
		// Same complement logic as getResultsWithAllStatesExcept, but the query is limited to the
		// task set in the constructor.
		if (statesToBeExcluded == null) {
			return getResultIdListOfTask(ResultStatusTypes.ALL_STATES);
		} else {
			List list = DataStructUtil.getIntegerListFromIntArray(ResultStatusTypes.ALL_STATES);
			Set complementList = new HashSet(list);
			for (int state : statesToBeExcluded) {
				complementList.remove(state);
			}
			return getResultIdListOfTask(DataStructUtil.getIntArrayFromCollection(complementList));
		}
	}

	/**
	 * Returns a map which contains the end time of the survey results as key
	 * and the result id as value.<br>
	 * If an ident label is available for the current questionnaire then the
	 * resolved label will be added to the key (so: "end-time:\nlabel").
	 */
	public SortedHashtable getIdentLabeledResultMap(int[] resultIds) {
		AbstractQuestioningBaseFactory con = AbstractQuestioningBaseFactory.getInstance();
		IQuestionnaireDAO qdao = con.getQnnaireDAO();
		IMQuestPropertiesDAO pdao = con.getMQuestPropertiesDAO();
		IBQuestionnaire qnnaire = qdao.getQuestionnaire(questionnaire, pdao.getApplicationLanguage());
		// A questionnaire without text properties counts as having no ident label. The key is then
		// just the end time.
		String propertyText = qnnaire.getTextproperties() != null ? (String) qnnaire.getTextproperties().get("questioning_survey_dataset_ident") : null;
		// One provider is reused for all results. setDataSet must come before each expression
		// evaluation, because the provider reads the current data set when it is used.
		LogicProviderImpl logicProviderImpl = new LogicProviderImpl(taskId, questionnaire, con);
		SortedHashtable result = new SortedHashtable();
		for (int i = 0; i < resultIds.length; i++) {
			IBResult dataSet = resultsDAO.getResult(questionnaire, resultIds[i]);
			logicProviderImpl.setDataSet(dataSet);
			String key = DateTimeUtilExt.date2String(dataSet.getEndtime());
			if (!StringUtil.isNullOrEmptyString(propertyText)) {
				key = key + ":\n" + logicProviderImpl.expressionBL().getReplacedExpressionsText(propertyText, qnnaire, dataSet);
			}

			// Results whose keys are equal, such as the same end time with no label, share one
			// entry. The id put last wins, so the map can hold fewer entries than resultIds.
			result.put(key, new Integer(resultIds[i]));
		}
		return result;
	}

	/**
	 * Returns a list of all result ids of the current questionnaire.
	 */
	public int[] getAllResultIdList() {
		// Never null, so the null checks in the has* methods below never fail on these lists.
		return getResultIdList(ResultStatusTypes.ALL_STATES);
	}

	/**
	 * Returns a list of the ids of all results of the current questionnaire
	 * which are not marked as synchronized.
	 */
	public int[] getAllExceptSynchronized() {
		return getResultsWithAllStatesExcept(new int[] { 9 });
	}

	/*
	 * get all other information related to results list
	 */

	/**
	 * Returns true, if there are paused results for the current survey (defined
	 * in the constructor of this class).
	 * 
	 * @see #getPausedResultIdList()
	 */
	public boolean hasPausedResults() {
		int[] notSynchronizedSurveys = getPausedResultIdList();
		return notSynchronizedSurveys != null && notSynchronizedSurveys.length > 0;
	}

	/**
	 * Returns true, if there are not synchronized results for the current
	 * questionnaire (defined in the constructor of this class).
	 * @see #getNotSynchronizedResultList()
	 */
	public boolean hasNotSynchronizedResults() {
		int[] notSynchronizedSurveys = getNotSynchronizedResultList();
		return notSynchronizedSurveys != null && notSynchronizedSurveys.length > 0;
	}

	/**
	 * Returns true, if there are not synchronized results for the current
	 * questionnaire and task (defined in the constructor of this class).
	 * 
	 * @see #getNotSynchronizedResultListOfTask()
	 */
	public boolean hasNotSynchronizedResultsOfTask() {
		int[] notSynchronizedSurveys = getNotSynchronizedResultListOfTask();
		return notSynchronizedSurveys != null && notSynchronizedSurveys.length > 0;
	}

	/**
	 * Returns true, if there are uploadable results for the current
	 * questionnaire (defined in the constructor of this class).
	 * 
	 * @see #getUploadableResultIdList()
	 */
	public boolean hasUploadableResults() {
		int[] notSynchronizedSurveys = getUploadableResultIdList();
		return notSynchronizedSurveys != null && notSynchronizedSurveys.length > 0;
	}

	/**
	 * Returns all result ids which are marked as paused.
	 */
	public int[] getPausedResultIdList() {
		return getResultIdList(new int[] { 4 });
	}

	/**
	 * Returns all result ids which are not marked as paused.
	 */
	public int[] getNotPausedResultIdList() {
		return getResultIdList(new int[] { 1, 8, 2, 3, 7, 9 });
	}

	/**
	 * Returns all result ids which are not marked as synchronized.
	 */
	public int[] getNotSynchronizedResultList() {
		return getResultIdList(new int[] { 1, 8, 3, 7, 4 });
	}

	/**
	 * Returns all result ids which are not marked as synchronized for the
	 * current questionnaire and task.
	 */
	public int[] getNotSynchronizedResultListOfTask() {
		return getResultIdListOfTask(new int[] { 1, 8, 3, 7, 4 });
	}

	/**
	 * Returns a list of the ids of all uploadable results of the current
	 * questionnaire.
	 */
	public int[] getUploadableResultIdList() {
		return getResultIdList(new int[] { 8, 1, 3, 7 });
	}

	/**
	 * Returns a list of all result ids of results which belongs to the current
	 * questionnaire and task.
	 */
	public int[] getAllResultIdListOfTask() {
		return getResultIdListOfTask(ResultStatusTypes.ALL_STATES);
	}

	/**
	 * Returns a list of the ids of all results which are marked as paused and
	 * belongs to the current questionnaire and task.
	 * @see ResultStatusTypes
	 */
	public int[] getPausedTaskResultIdList() {
		return getResultIdListOfTask(new int[] { 4 });
	}

	/**
	 * Returns a list of the ids of all results which are marked as canceled and
	 * belongs to the current questionnaire and task.
	 * @see ResultStatusTypes
	 */
	public int[] getCanceledTaskResultIdList() {
		return getResultIdListOfTask(new int[] { 8 });
	}

	/**
	 * Returns a list of the ids of the results of the current task which have
	 * the status 1.
	 */
	public int[] getNewTaskResultId() {
		return getResultIdListOfTask(new int[] { 1 });
	}

	/**
	 * Returns a list of the ids of all results which belongs to the current
	 * task and which are not marked as synchronized.
	 */
	public int[] getAllForTaskExceptSynchronized() {
		return getTaskResultsWithAllStatesExcept(new int[] { 9 });
	}

	/**
	 * Returns a list of result ids which are not marked as paused for the
	 * current task and questionnaire.
	 * @see ResultStatusTypes
	 */
	public int[] getNotPausedResultIdListOfTask() {
		return getResultIdListOfTask(new int[] { 1, 8, 2, 3, 7, 9 });
	}

	/**
	 * Returns a list all ids of results of the current task and questionnaire
	 * which are uploadable.
	 */
	public int[] getUploadableResultIdListOfTask() {
		return getResultIdListOfTask(new int[] { 8, 1, 3, 7 });
	}

	/**
	 * Returns a list all ids of results of the current task and questionnaire
	 * which are uploadable and have been last changed more than "minutes" ago.
	 * @see #getResultIdListOfTask(int[], float)
	 */
	public int[] getUploadableResultIdListOfTaskOlderThan(float minutes) {
		return getResultIdListOfTask(new int[] { 8, 1, 3, 7 }, minutes);
	}
	
	/**
	 * Returns a list of ids of the current questionnaire which are used for
	 * training.
	 */
	public int[] getTrainingResultIdList() {
		return getResultIdList(new int[] { 6 });
	}

	/**
	 * Returns the id of the last finished result or -1 if none is stored.
	 */
	public int getLastFinishedResultId() {
		AbstractQuestioningBaseFactory con = AbstractQuestioningBaseFactory.getInstance();
		IMQuestPropertiesDAO propertiesDAO = con.getMQuestPropertiesDAO();
		// The property is looked up as an Integer. If it is missing, -1 is returned.
		Integer lastId = propertiesDAO.getInt(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID, true, true);
		return lastId != null ? lastId.intValue() : -1;
	}

	/**
	 * Returns the number of results of the current questionnaire and task
	 * which are marked as cancelled.
	 */
	public int getCanceledResultsCountOfTask() {
		int[] ids = getResultIdListOfTask(new int[] { 8 });
		return ids == null ? 0 : ids.length;
	}

	/**
	 * Returns the number of completed results (status 1, 3 or 7).
	 * @see #getResultIdList(int[])
	 */
	public int getCompletedResultCount() {
		int[] finish = getResultIdList(new int[] { 1, 3, 7 });
		return finish.length;
	}

	/**
	 * Returns the number of completed task results (status 1, 3 or 7).
	 */
	public int getCompletedResultCountOfTask() {
		int[] finish = getResultIdListOfTask(new int[] { 1, 3, 7 });
		return finish.length;
	}

	/**
	 * Returns the number of uploadable task results.
	 * @see #getUploadableResultIdListOfTask()
	 */
	public int getUploadableResultCountOfTask() {
		int[] finish = getUploadableResultIdListOfTask();
		return finish.length;
	}

	/**
	 * Returns the number of completed task results and those to be reviewed
	 * (status 1, 3 or 7).
	 */
	public int getCompletedAndToReviewResultCountOfTask() {
		int[] finish = getResultIdListOfTask(new int[] { 1, 3, 7 });
		return finish.length;
	}

	/**
	 * Returns a list of the ids of all synchronized results.
	 */
	public int[] getSyncedResults() {
		return getResultIdList(new int[] { 9 });
	}

	/**
	 * Returns a list of the ids of current questionnaire and task which are synchronized.
	 * @see #getResultIdListOfTask(int[], float)
	 */
	public int[] getSyncedResultsOfTask() {
		return getResultIdListOfTask(new int[] { 9 });
	}

	/**
	 * Returns the number of results of the current questionnaire which are cancelled.
	 * @see #getResultIdList(int[])
	 */
	public int getKeptCanceledResult() {
		int[] finish = getResultIdList(new int[] { 8 });
		return finish.length;
	}

	/**
	 * Returns true, if this questionnaire has results (independent of the
	 * status).
	 */
	public boolean hasResults() {
		int[] allResults = getAllResultIdList();
		return allResults != null && allResults.length > 0;
	}

	/**
	 * Returns true, if this questionnaire and task has results
	 * (independent of the status).
	 */
	public boolean hasResultsOfTask() {
		int[] allResults = getAllResultIdListOfTask();
		return allResults != null && allResults.length > 0;
	}

	/*
	 * get result ident information
	 */

	/**
	 * Returns the ident labeled map of the uploadable task results or null if
	 * there are none.
	 */
	public SortedHashtable getUploadableResultIdentMap() {
		// These ident-map methods return null, not an empty map, when no result matches.
		int[] uploadable = getUploadableResultIdListOfTask();
		if (uploadable != null && uploadable.length > 0) {
			return getIdentLabeledResultMap(uploadable);
		} else {
			return null;
		}
	}

	public SortedHashtable getPausedResultIdentMap() {
		int[] paused = getPausedTaskResultIdList();
		if (paused != null && paused.length > 0) {
			return getIdentLabeledResultMap(paused);
		} else {
			return null;
		}
	}

	public SortedHashtable getCanceledResultIdentMap() {
		int[] canceled = getCanceledTaskResultIdList();
		if (canceled != null && canceled.length > 0) {
			return getIdentLabeledResultMap(canceled);
		} else {
			return null;
		}
	}

	public SortedHashtable getNewResultIdentMap() {
		int[] canceled = getNewTaskResultId();
		if (canceled != null && canceled.length > 0) {
			return getIdentLabeledResultMap(canceled);
		} else {
			return null;
		}
	}

	/**
	 * Returns a list containing the meta data of the given result ids.
	 * 
	 * @param resultIds the ids of the results
	 * @return the meta data, an empty array if resultIds is null
	 */
	public DataSetMeta[] getDataSetMeta(int[] resultIds) {
		// Only null is special-cased. An empty array also yields an empty result, after the
		// questionnaire has been loaded.
		if (resultIds == null) {
			return new DataSetMeta[0];
		} else {
			AbstractQuestioningBaseFactory con = AbstractQuestioningBaseFactory.getInstance();
			IQuestionnaireDAO qdao = con.getQnnaireDAO();
			IMQuestPropertiesDAO pdao = con.getMQuestPropertiesDAO();
			IBQuestionnaire questionnaire = qdao.getQuestionnaire(this.questionnaire, pdao.getApplicationLanguage());
			String identPropText = SurveyModel.getQuestionnaireTextProperty(questionnaire, "questioning_survey_dataset_ident", null);
			String questionnaireDesc = questionnaire.getQuestionnairedesc();
			LogicProviderImpl logicProvider = new LogicProviderImpl(taskId, this.questionnaire, con);
			List infoList = new ArrayList();
			for (int resultId : resultIds) {
				IBResult dataSet = resultsDAO.getResult(this.questionnaire, resultId);
				// The provider must point at this data set before the ident and description texts
				// are resolved below. Otherwise they would be filled from the previous result.
				logicProvider.setDataSet(dataSet);
				DataSetMeta dsm = new DataSetMeta();
				dsm.taskId = taskId;
				dsm.questionnaireId = this.questionnaire;
				dsm.dataSetId = resultId;
				dsm.status = dataSet.getStatus();
				dsm.start = dataSet.getStarttime();
				dsm.end = dataSet.getEndtime();
				int[] sequence = dataSet.getResultSequence();
				// A result without a response sequence gets size 0.
				dsm.size = sequence != null ? sequence.length : 0;

				// If the questionnaire has no ident property, identificationText stays null.
				// getReplacedExpressionText passes null through.
				String identTextResolved = getReplacedExpressionText(identPropText, logicProvider, questionnaire, dataSet);
				dsm.identificationText = identTextResolved;
				String surveyDescResolved = getReplacedExpressionText(questionnaireDesc, logicProvider, questionnaire, dataSet);
				dsm.surveyDescription = surveyDescResolved;
				String variableName = SurveyModel.surveyNotesVariable(questionnaire);
				dsm.surveyNotesReference = variableName;
				infoList.add(dsm);
			}
			return (DataSetMeta[]) infoList.toArray(new DataSetMeta[0]);
		}
	}

	private String getReplacedExpressionText(String text, LogicProviderImpl logicProviderImpl, IBQuestionnaire questionnaire, IBResult dataSet) {
		// A null template yields null without touching the expression logic.
		if (text == null) {
			return null;
		}
		String result = logicProviderImpl.expressionBL().getReplacedExpressionsText(text, questionnaire, dataSet);
		return result;
	}

	/**
	 * Returns a response of this questionnaire, result id and question id.
	 */
	public IBResponse loadResponse(String questionnaireName, int resultId, int questionId) {
		IBResponse response = resultsDAO.getResponse(questionnaireName, resultId, -1L, questionId);
		return response;
	}

	/**
	 * Returns a response for a question variable (e.g. [q4]) of a questionnaire
	 * and result id. Returns null if the question variable could not be parsed.
	 */
	public IBResponse loadResponse(String questionnaireName, int resultId, String questionVarName) {
		// The question variable is parsed against the questionnaire set in the constructor. The
		// questionnaireName parameter is used only to load the response.
		LogicProviderImpl lbs = new LogicProviderImpl(taskId, questionnaire, AbstractQuestioningBaseFactory.getInstance());

		IBResult dataSet = resultsDAO.getResult(questionnaire, resultId);
		lbs.setDataSet(dataSet);
		QuestionVariable aVar = lbs.expressionBL().parseQuestVar(questionVarName);
		if (aVar == null) {
			return null;
		} else {
			return loadResponse(questionnaireName, resultId, aVar.getQuestionId());
		}
	}

	/**
	 * Updates the value of a response. If the result has not yet been persisted
	 * (e.g. it does not yet have an ID), it is not updated.
	 */
	public void updateResponse(IBResponse response, String value) {
		// A persist id of -1 marks a response that was never stored. Such a response is left
		// unchanged and nothing is written.
		if (response.getPersistId() == -1) {
			return;
		}
		response.setResponseText(value);
		// The response is already stored, so it is updated by its persist id without its result.
		resultsDAO.storeResponse(null, response, questionnaire);
	}

	/**
	 * Adapts one questionnaire, one task and a swappable result to ISurveyModelProvider, so that
	 * expressions can be resolved outside a running survey.
	 */
	class LogicProviderImpl implements ISurveyModelProvider {
		private IBResult dataSet;

		private final IBTask task;

		private final IBQuestionnaire questionnaire;

		private final Core di;

		public LogicProviderImpl(String taskId, String questionnaireName, AbstractQuestioningBaseFactory con) {
			// Core must be built first, because the language used to load the task and the
			// questionnaire comes from its property DAO. It receives this provider before task and
			// questionnaire are assigned.
			di = Core.build(this, con);

			String lang = di.propertyDao().getApplicationLanguage();
			task = di.taskDao().getTaskById(taskId, lang);
			questionnaire = di.questionnaireDao().getQuestionnaire(questionnaireName, lang);
		}

		public void setDataSet(IBResult dataSet) {
			this.dataSet = dataSet;
		}

		public Survey survey() {
			// A new Survey is created on every call. It reads dataSet through the State callback,
			// so it sees whatever setDataSet last stored. It has no current element, a sub-context
			// id of -1 and a new empty path cache each time.
			return new Survey(-2147483648L, task, questionnaire, new Survey.State() {
				public IBResult result() {
					return dataSet;
				}

				public Hashtable pathCache() {
					return new Hashtable();
				}

				public ISurveyElement currentSurveyElement() {
					return null;
				}

				public long subContextId() {
					return -1;
				}
			});
		}

		public ExpressionBL expressionBL() {
			return di.bl().expressionBL();
		}
	}
}
