package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.events.ClientEvent;
import de.dalvorio.mQuest.base.businesslogic.model.events.ResultEvent;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.traffic.bl.RideBL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SurveyEndBL {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("SurveyEndBL");

	private final DependencyInjection di;

	public SurveyEndBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Finish a result:<br>
	 * * Calculate the result sequence<br>
	 * * Update the result status according to the state<br>
	 * * Update the last finished result id property<br>
	 * * CLean up temporal information that was stored during the questioning<br>
	 * * Reset color settings
	 * @param qningState
	 * @throws MQuestBusinessException
	 */
	public void finishQningResult(IQuestioningState qningState) throws MQuestBusinessException {
		IBResult result = qningState.getBResult();
		IBQuestionnaire questionnaire = qningState.getBQuestionnaire();
		IBTask task = qningState.getTask();
		String questionnaireId = qningState.getQuestionnaireId();
		IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();

		// reset the marking photo color preset, for canceled and finished results alike
		propertyDao.setInt(MQuestConfigurationKeys.MARKING_PHOTO_COLOR_PRESET_INDEX, -1, true);

		if(result != null) {
			int[] resultSequence = di.bl().sequenceBL().generateIdSequence(result.getResultTree(), questionnaire.getChapters(), result);
			result.setResultSequence(resultSequence);

			// update the result sequence of Ace dynamic chapter iterations
			di.bl().dynamicChapterBL().prepareDynamicChapterIterationResultSequences(result, questionnaire.getChapters(), di.bl().sequenceBL());

			int status = qningState.getStatus();
			// canceled results (status 2 or 5) are kept if the questionnaire says so
			boolean keepResult = questionnaire.isKeepCanceledResult() && (status == 2 || status == 5);


			// training result in training mode
			if(propertyDao.isTrainingMode() || qningState.isTrainingMode()) {
				result.setStatus(6);
			} else if (status == 4 || keepResult){
				propertyDao.setInt(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID, result.getPersistId(), true);

				// Increase counter, which hold the number of finished results for a task
				if(!keepResult) {
					String taskId = qningState.getTaskId();
					LocalCounter counter = new LocalCounter(di);
					counter.incLocalCount(taskId, questionnaireId);
				}
				result.setStatus(1);

				// init global variable values to prevent last result related global var values for the next result
				try {
					// A failing re-initialisation must not block finishing the result, so the
					// exception is ignored.
					di.bl().globalVarBL().initializeGlobalVarValues(false);
				} catch (MQuestI18nMessageException e) {
					// can be ignored
				}

				// Must run after the result sequence (line 72) and the iteration sequences (line
				// 75) are set, because any response not in those sequences is deleted here.
				deleteResponseDataOfResponsesNotContainedInResponseSequence(qningState);

				filterEmptyDynamicIterations(qningState);
			}

			if (status == 2 || status == 5) {
				// Increase counter for canceled results
				if(!propertyDao.isTrainingMode() && !qningState.isTrainingMode()) {
					IBResults resultsInformation = di.dao().resultDao().getResults(questionnaireId);
					int numberOfCanceledQuestionings = resultsInformation.getCanceledquestionings();
					// This is a read-increment-store of the per-questionnaire counter. Training
					// questionings are never counted.
					resultsInformation.setCanceledquestionings(numberOfCanceledQuestionings + 1);

					// store the updated counter
					di.dao().resultDao().storeResults(resultsInformation);
				}

				if (!propertyDao.isTrainingMode() && !qningState.isTrainingMode()) {
					// This also overrides the status 1 set above for kept canceled results, so a
					// kept canceled result is stored with status 8, not 1.
					result.setStatus(8);
				}else{
					result.setStatus(6);
				}
			} else if (status == 3) {
				if (!propertyDao.isTrainingMode() && !qningState.isTrainingMode()) {
					result.setStatus(4);
				}else{
					result.setStatus(6);
				}
			}


			// store the result if finished, moved to the next enumeration element or kept
			if(status == 4 || status == 3 || keepResult) {
				result.setEndtime(System.currentTimeMillis()); // set end time
				di.dao().resultDao().storeResult(result, questionnaireId);
			}else{
				// canceled and training results must not survive
				if( (status == 2 || status == 5) && !questionnaire.isKeepCanceledResult() || status == 6) {
					deleteResult(questionnaireId, result.getPersistId());
					// The local result is still used below for sync, cache and traffic cleanup,
					// even though the state no longer holds it.
					qningState.setBResult(null);
				}
			}

			if(AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6){
				if(status == 4 || keepResult){
					// Sync runs only after the store above, and only for results that were
					// actually stored as finished or kept.
					di.dao().resultDao().syncResult(result, questionnaire);
				}
			}

			// Status 3 results keep their rotation marker and filter caches, so these are still
			// there when the questioning continues.
			if(status == 4 || status == 2 || status == 5) {
				int resultId = result.getPersistId();
				di.bl().surveySequenceGeneratorBL().deleteRotationMarker(questionnaire, resultId);

				// delete caufi caches
				di.bl().choiceFilterBL().deleteCachedFilterKeysForChapters(questionnaire, resultId);
			}

			if(SurveyModel.isTrafficQuestionnaire(questionnaire)) {
				// common traffic post fix used for each property key
				String postFixPropertyKey = TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForResult(questionnaire.getQuestionnaireId(), result.getPersistId());

				// traffic: delete the stop indexes of this result
				propertyDao.removeProperty(MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX + postFixPropertyKey, true);
				propertyDao.removeProperty(MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX + postFixPropertyKey, true);
			}

			// don't keep results of training tasks
			if(task != null && task.isTraining()){
				// This deletes the result even if it was stored above, so nothing of a training
				// task remains.
				deleteResult(questionnaireId, result.getPersistId());

				EventLog.logResultsEvent(task.getName(), 1, 452);
			}
		}

		// clear the tree caches
		di.bl().treeBL().clearTreeCache(TreeType.QUESTIONING);
		di.bl().treeBL().cache().clear();

		// This runs even when result is null, so questionnaire must never be null here.
		cleanUpTrainingResults(questionnaire);
		MQuestConfiguration.resetConfig(propertyDao, "app_primary_color", "app_secondary_color");
	}

	/**
	 * Delete all training results of the questionnaire and, for traffic questionnaires,
	 * the training rides. Skipped in environment 6.
	 * @param questionnaire
	 */
	private void cleanUpTrainingResults(IBQuestionnaire questionnaire) {
		if(AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 6) {
			String questionnaireId = questionnaire.getQuestionnaireId();
			ResultsInformationBL resultsInformationBL = new ResultsInformationBL(di.dao().resultDao(), null, questionnaireId);
			int[] trainingResultIdList = resultsInformationBL.getTrainingResultIdList();
			// A null or empty list skips ride deletion as well, so training rides are removed only
			// together with training results.
			if (trainingResultIdList != null && trainingResultIdList.length > 0) {
				// delete all training results
				for (int i = 0; i < trainingResultIdList.length; i++) {
					deleteResult(questionnaireId, trainingResultIdList[i]);
				}

				// delete the training rides
				if(SurveyModel.isTrafficQuestionnaire(questionnaire)) {
					RideBL.getInstance().deleteAllRidesByQuestionnaireAndStatusType(questionnaireId, 4);
				}
			}
		}
	}

	private void deleteResponseDataOfResponsesNotContainedInResponseSequence(IQuestioningState qningState) {
		IBResult result = qningState.getBResult();
		ResultInformationBL ribl = new ResultInformationBL(di.dao().resultDao(), result);
		ResponseIdentifier[] allResponses = ribl.getResponseIdentifierOfResult();

		if(allResponses != null && allResponses.length > 0) {
			List<ResponseIdentifier> allResponsesAsList = DataStructUtil.getListFromArray(allResponses);
			HashSet<ResponseIdentifier> allResponsesSet = new HashSet<ResponseIdentifier>(allResponsesAsList);

			// remove from set all responses contained in the main result sequence
			for (int i = 0; i < result.getResultSequence().length; i++) {
				// Main-sequence responses use context id -1 and iteration responses use the
				// iteration id. Removal works only if ResponseIdentifier equality compares context
				// and question id by value, since a fresh instance is built for each lookup.
				allResponsesSet.remove(new ResponseIdentifier(-1, result.getResultSequence()[i]));
			}
			// remove all responses contained in an iteration result sequence
			Iterator<DynamicChapterResults> iterator = result.getDynamicChapterResults().values().iterator();
			while(iterator.hasNext()) {
				DynamicChapterResults dcr = iterator.next();
				for (DynamicChapterIteration dci : dcr.getDynamicChapterIterations().values()) {
					for (int i = 0; i < dci.getIterationResultSequence().length; i++) {
						allResponsesSet.remove(new ResponseIdentifier(dci.getIterationId(), dci.getIterationResultSequence()[i]));
					}
				}
			}

			ResponseBL rbl = new ResponseBL(di);
			for (ResponseIdentifier rid : allResponsesSet) {
				rbl.deleteResponse(qningState.getBQuestionnaire(), result, rid.getResponseContextId(), rid.getResponseQuestionId());
			}
		}
	}

	/**
	 * Removes iterations of type 101 without result sequence, and dynamic chapters left without iterations
	 */
	private void filterEmptyDynamicIterations(IQuestioningState qningState) {
		IBResult result = qningState.getBResult();

		List<Integer> chapterIdsToBeRemoved = new ArrayList<Integer>();
		for (DynamicChapterResults dcr : result.getDynamicChapterResults().values()) {
			// check for all iterations that they have a non-empty iteration result sequence
			HashMap<Integer, DynamicChapterIteration> iterations = dcr.getDynamicChapterIterations();
			// The values are copied first because deleteIteration may remove entries from this
			// same map. Iterating the live view while it changes would throw
			// ConcurrentModificationException.
			List<DynamicChapterIteration> listOfIterations = new ArrayList<DynamicChapterIteration>(iterations.values());
			for (DynamicChapterIteration lastDci : listOfIterations) {
				if (lastDci.getIterationType() == 101
						&& (lastDci.getIterationResultSequence() == null // should not happen, but just in case
						|| lastDci.getIterationResultSequence().length <= 0)) {
					// => iteration has no results assigned (like the "weiter" button)
					log.info(String.format("dynamic chapter [%s/%s] removing iteration [index: %s] due to empty sequence",
							dcr.getDynChapterVarname(), lastDci.getParentChapterId(), lastDci.getIterationIndex()));

					di.bl().dynamicChapterBL().deleteIteration(dcr.getChapterId(), lastDci.getIterationId(), qningState.getBQuestionnaire(), result);
				}
			}

			// This reads the live map, so it counts only iterations left after the deletions
			// above.
			if (dcr.getDynamicChapterIterations().size() == 0) {
				chapterIdsToBeRemoved.add(dcr.getChapterId());
			}
		}

		// remove been emptied dynamic chapters
		for (int chapterId : chapterIdsToBeRemoved) {
			DynamicChapterResults dcr = result.getDynamicChapterResults().remove(chapterId);
			if (dcr != null) {
				log.info(String.format("dynamic chapter [%s/%s] removed due to empty iterations",
						dcr.getDynChapterVarname(), dcr.getChapterId()));
			}
		}
	}

	private void deleteResult(String questionnaireId, int resultId) {
		di.dao().resultDao().deleteResult(questionnaireId, resultId, true);
	}

	/**
	 * Free all storage related resources used for the current questioning.
	 *
	 * @param qningStateId
	 */
	public void finishQuestioningRelatedPropertiesAndTasks(long qningStateId) throws MQuestBusinessException{
		IMQuestPropertiesDAO propertyDao = di.dao().propertyDao();

		IQuestioningState qningState;
		String taskId;

		propertyDao.removeProperty(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID, true);
		propertyDao.removeGlobalVar("gvLang");
		propertyDao.removeGlobalVar("gvRotation");
		propertyDao.removeGlobalVar("gvPresetCtx");
		propertyDao.removeGlobalVar("gvExpressionErrorAt");

		// ACE related vars
		propertyDao.removeGlobalVar("gvAceStore");
		propertyDao.removeGlobalVar("gvAceTimers");

		qningState = di.bl().qningStateBL().getQningState(qningStateId);
		taskId = qningState.getTaskId();

		// update task status
		di.bl().taskBL().updateTaskStatus(taskId);

		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 6) {
			propertyDao.removeProperty(MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME, true);
			propertyDao.removeProperty(MQuestConfigurationKeys.INTERRUPTED_RESULT_ID + qningState.getQuestionnaireId(), true);
			// The resume counter key depends on both task id and result id, so only this result's
			// counter is removed.
			propertyDao.removeProperty(SurveyModel.resumeDataSetCounterKey(taskId, qningState.getResultPersistId()), true);
		}

		di.dao().questionnaireDao().cleanUp();
		di.dao().resultDao().cleanUp();
		IAutoCompletionDAO autoCompletionDAO = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		if (autoCompletionDAO != null) {
			autoCompletionDAO.cleanUp();
		}

		// In environment 12 a state with status 3 is left pending, so finishQningState is not
		// called for it.
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12
				&& qningState.getStatus() == 3) {
			// pending states' revision will be done by the adaptor
		} else {
			// revise pending state
			di.bl().qningStateBL().finishQningState(qningStateId);
		}
	}

	/**
	 * User exited the survey
	 * @return next command (always -1)
	 */
	public int handleExitSurveyCmd(Survey survey, ISurveyElement curSurveyNode) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		// Only when canceled results are kept does the answer of the element shown at exit need
		// removing, because only then does the result survive.
		if (questionnaire.isKeepCanceledResult()) {
			// remove the response of the current survey element
			IBResult result = survey.getResult();
			di.bl().responseBL().deleteResponseOfSurveyElement(curSurveyNode, result, questionnaire);
		}

		fireResultEvent(survey.getTask(), questionnaire, ClientEvent.Operation.UPDATE, ResultEvent.State.CANCELED);
		return -1;
	}

	/**
	 * User paused the survey<br>
	 * * Current question is removed from the result tree unless an inspection runs<br>
	 * * Set IBResult status to paused<br>
	 * * IBResult is stored with modified status<br>
	 *
	 * @param currentQuestion
	 * @return next command (always -1)
	 */
	public int handlePauseSurveyCommand(Survey survey, ISurveyElement currentQuestion) {
		IBQuestionnaire bq = survey.getQuestionnaire();
		IBResult result = survey.getResult();

		// During an inspection the current question stays in the result tree.
		if(!survey.runsInspection()) {
			di.bl().sequenceBL().removeFromResponseResultTree(bq, result, currentQuestion);
		}

		result.setStatus(4);
		di.dao().resultDao().storeResult(result, bq.getQuestionnaireId());

		fireResultEvent(survey.getTask(), bq, ClientEvent.Operation.UPDATE, ResultEvent.State.PAUSED);

		return -1;
	}

	/**
	 * Retrieve a ChapterValidation question for the incomplete chapters
	 * @param hasForcedChapter
	 * @param forcedChapter
	 * @param survey
	 * @return the validation question, or null if no chapter is incomplete
	 */
	public ISurveyElement retrieveChapterValidation(boolean hasForcedChapter, int forcedChapter,	Survey survey) {
		IBQuestionnaire curQuestionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();

		int continueChapter;
		int jumpChapter;
		// With a forced chapter, validation both jumps to and continues with that chapter.
		// Otherwise it jumps to 0 and continues with -1.
		if (hasForcedChapter) {
			jumpChapter = forcedChapter;
			continueChapter = forcedChapter;
		} else {
			jumpChapter = 0;
			continueChapter = -1;
		}

		IBChapter[][] result_result = new ClassicChapterValidationBL(di).getIncompleteChaptersOf(jumpChapter, result, curQuestionnaire);

		// This returns before touching the chapter validation, so no entry is recorded when every
		// chapter is complete.
		if (result_result == null || result_result.length == 0) {
			return null;
		}

		// The chapter validation is created lazily, and entries accumulate on the result over
		// repeated calls.
		if (result.getChapterValidation() == null) {
			result.setChapterValidation(new BChapterValidation());
		}

		result.getChapterValidation().addChapterValidationEntry(continueChapter, jumpChapter);
		return di.bl().chapterBL().buildChapterValidationQuestion(continueChapter, jumpChapter, result_result, result, curQuestionnaire);
	}

	/**
	 * Result has been finished
	 */
	public void fireResultFinishedEvent(IBTask task, IBQuestionnaire questionnaire) {
		fireResultEvent(task, questionnaire, ClientEvent.Operation.UPDATE, ResultEvent.State.FINISHED);
	}

	private void fireResultEvent(IBTask task, IBQuestionnaire questionnaire, ClientEvent.Operation op, ResultEvent.State state) {
		ResultEvent ev = new ResultEvent(
				op,
				AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId(),
				questionnaire.getQuestionnaireId(),
				questionnaire.getVersion(),
				state,
				ResultEvent.TaskInfo.fromTask(task)
				);
		di.dao().eventDAO().fireEvent(ev);
	}


}
