/*
 * Starts, resumes and rebuilds questionings, each held in a questioning state created through
 * qningStateBL. startQning loads the questionnaire in the requested language, caches the task,
 * stores the state, fires a CREATE result event and returns the state id. initNewQning must then
 * be given that stored state to create, store and mark the new result, which setupPostProcess does
 * in that order. resumeQning and setupSurveyContext rebuild a state from a stored result, taking
 * the language and task id from that result. Unexpected failures in startQning and resumeQning are
 * logged and rethrown as MQuestBusinessException with localized texts.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.events.ClientEvent;
import de.dalvorio.mQuest.base.businesslogic.model.events.ResultEvent;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;

public class SurveyStartBL {
	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(SurveyStartBL.class);

	/**
	 * Supplies every business-logic and DAO accessor this class uses; the class keeps no other
	 * state of its own.
	 */
	private final DependencyInjection di;

	public SurveyStartBL(final DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Returns the id of the stored state, which callers pass to qningStateBL().getQningState
	 * before initNewQning. No result object exists yet after this call.
	 */
	public long startQning(final String taskId, final String questionnaireId, final String language,
			final String interviewer, final boolean isTrainingMode) throws MQuestBusinessException {

		// Created before the try so the generic catch can use its id to finish related properties
		// and tasks.
		final IQuestioningState qningState = this.di.bl().qningStateBL().createNewQningState(questionnaireId);
		// Set first because fireResultEvent reads the training flag to choose TRAINING or
		// IN_PROGRESS.
		qningState.setTrainingMode(isTrainingMode);
		try {
			final IBQuestionnaire bQuestionnaire = this.di.dao().questionnaireDao()
					.getQuestionnaire(questionnaireId, language);

			/**
			 * if the questionnaire file is not available anymore -> error
			 */
			if (bQuestionnaire == null) {
				// Raised inside the try but rethrown unchanged by the first catch, so the
				// finishing step in the generic catch does not run for a missing questionnaire.
				throw new MQuestBusinessException(this.di.dao().propertyDao().getI18NText("FILE_DOES_NOT_EXIST_TITLE"),
						this.di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
			} else {
				qningState.setInterviewer(interviewer);
				qningState.setBQuestionnaire(bQuestionnaire);
				this.di.bl().surveyFormBL().checkAndSetQnnaireLanguage(language, qningState, bQuestionnaire);
				this.di.bl().surveyFormBL().buildPreQningForms(qningState);

				// cache task
				cacheTask(qningState, taskId, language);

				// The state is stored before the event is fired and before the id is returned, so
				// later lookups by that id find it.
				this.di.bl().qningStateBL().storeQningState(qningState);

				fireResultEvent(qningState, ClientEvent.Operation.CREATE);

				return qningState.getId();
			}
		} catch (final MQuestBusinessException e) {
			// Business errors keep their own title and message instead of being replaced by the
			// generic alert text.
			throw e;
		} catch (final Exception e) {
			this.log.error("A unknown error occurred while starting a new survey, finishing current survey", e);
			// Any other failure ends this partly started questioning before the caller sees the
			// generic error.
			this.di.bl().surveyEndBL().finishQuestioningRelatedPropertiesAndTasks(qningState.getId());
			throw new MQuestBusinessException(this.di.dao().propertyDao().getI18NText("ALERT_ERROR_DIALOG_TITLE"),//$NON-NLS-1$
					this.di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
		}
	}

	/**
	 * fire result event
	 * 
	 * @param qningState
	 */
	private void fireResultEvent(final IQuestioningState qningState, final ClientEvent.Operation operation) {
		ResultEvent resultEvent;
		// The state must already hold a questionnaire, because its version is read here. The task
		// may be absent when no task id was given.
		resultEvent = new ResultEvent(operation, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
				.getDeviceId(), qningState.getQuestionnaireId(), qningState.getBQuestionnaire().getVersion(),
				qningState.isTrainingMode() ? ResultEvent.State.TRAINING : ResultEvent.State.IN_PROGRESS,
				ResultEvent.TaskInfo.fromTask(qningState.getTask()));

		this.di.dao().eventDAO().fireEvent(resultEvent);
	}

	/**
	 * Cache task: stores the task id in the state and, if a task id is given, loads the task in the given language.
	 * 
	 * @param qningState
	 * @param taskId
	 * @param language
	 */
	private void cacheTask(final IQuestioningState qningState, final String taskId, final String language) {
		// The id is stored even when null. The task itself is only loaded for a non-null id, in
		// the given language.
		qningState.setTaskId(taskId);
		if (taskId != null) {
			qningState.setTask(this.di.dao().taskDao().getTaskById(taskId, language));
		}
	}

	/**
	 * Unlike startQning, this returns the rebuilt state itself. The language comes from the stored
	 * result, not from the caller.
	 */
	public IQuestioningState resumeQning(final String questionnaireId, final int resultAsInt,
			final boolean isTrainingMode) throws MQuestBusinessException {
		final IQuestioningState qningState = this.di.bl().qningStateBL().createNewQningState(questionnaireId);
		qningState.setTrainingMode(isTrainingMode);
		try {
			// initialize Result and cache
			final IBResult result = this.di.dao().resultDao().getResult(qningState.getQuestionnaireId(), resultAsInt);

			// cache task
			final String language = result.getLanguage();
			// The task is cached from the result's own task id before the questionnaire is loaded,
			// in the result's language.
			cacheTask(qningState, result.getCorrespondingTaskId(), language);

			final IBQuestionnaire bQuestionnaire = this.di.dao().questionnaireDao()
					.getQuestionnaire(questionnaireId, language);
			// A missing questionnaire file gives the same error as in startQning.
			if (bQuestionnaire == null) {
				throw new MQuestBusinessException(this.di.dao().propertyDao().getI18NText("FILE_DOES_NOT_EXIST_TITLE"),
						this.di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
			}
			qningState.setBQuestionnaire(bQuestionnaire);
			qningState.setBResult(result);
			qningState.setInterviewer(result.getInterviewer());

			// Runs only after the questionnaire and the result are both set on the state.
			this.di.bl().surveyFormBL().checkAndSetQnnaireLanguage(language, qningState, bQuestionnaire);

			/*
			 * Although we resume questioning, the sequence tree still has to be filtered and cached.
			 */
			this.di.bl().surveySequenceGeneratorBL().filterAndCacheQningSeqTree(result.getQuestioningTree(), bQuestionnaire,
					result, qningState.getPathCache());

			// Marks the resumed result as the interrupted one for this questionnaire.
			setInterruptedMarker(qningState, result);

			// UPDATE rather than CREATE, since the result already exists.
			fireResultEvent(qningState, ClientEvent.Operation.UPDATE);

		} catch (final MQuestBusinessException e) {
			throw e;
		} catch (final Exception e) {
			// Unlike startQning, no finishing step runs here before the generic error is thrown.
			this.log.error("A fatal exception occoured, finish current questioning", e);//$NON-NLS-1$
			throw new MQuestBusinessException(this.di.dao().propertyDao().getI18NText("ALERT_ERROR_DIALOG_TITLE"),//$NON-NLS-1$
					this.di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
		}
		return qningState;
	}

	/**
	 * Keeps two properties: the questionnaire id under a fixed key, and the result's persist id
	 * under a key suffixed with the questionnaire id. For questionnaire "Q1" and persist id 42,
	 * the second key is INTERRUPTED_RESULT_ID + "Q1" and holds 42.
	 */
	private void setInterruptedMarker(final IQuestioningState qningState, final IBResult result) {
		// environment 6 does not keep an interrupted marker
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 6) {
			this.di.dao().propertyDao().setUTF(MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME,
					qningState.getQuestionnaireId(), true);
			this.di.dao().propertyDao().setInt(MQuestConfigurationKeys.INTERRUPTED_RESULT_ID + qningState.getQuestionnaireId(),
					result.getPersistId(), true);
		}
	}

	/**
	 * Expects a state that already holds its questionnaire, as startQning leaves it. It aligns the
	 * results container with the current questionnaire version, then creates, fills and stores a
	 * new result.
	 */
	public void initNewQning(final IQuestioningState qningState) {

		final IBResults results = this.di.dao().resultDao().getResults(qningState.getQuestionnaireId());
		// if no results exist create the object and set it with information available at this stage
		final IBQuestionnaire bQuestionnaire = qningState.getBQuestionnaire();
		final int currentQnnaireVersion = bQuestionnaire.getVersion();

		// Null means no results container exists yet for this questionnaire.
		if (results == null) {
			final IBResults initResults = this.di.dao().resultDao().createResults(qningState.getQuestionnaireId());
			initResults.setQuestionnaireId(qningState.getQuestionnaireId());
			initResults.setQuestionnaireVersion(currentQnnaireVersion);
			this.di.dao().resultDao().storeResults(initResults);
		}
		// results exist but were stored for another questionnaire version
		// --> the results-object is updated to contain the current questionnaire-version
		else if (results.getQuestionnaireVersion() != currentQnnaireVersion) {
			this.log.info(String.format("Updating questionnaire-version in result-meta (results-object) from [%s] to [%s].", //$NON-NLS-1$
					results.getQuestionnaireVersion(), currentQnnaireVersion));
			results.setQuestionnaireVersion(currentQnnaireVersion);
			this.di.dao().resultDao().storeResults(results);
		}

		// the following is done in any way
		final IBResult result = this.di.dao().resultDao().createResult(qningState.getQuestionnaireId());
		result.setVersion(currentQnnaireVersion);
		final String taskId = qningState.getTaskId();
		if (taskId != null) {
			result.setCorrespondingTaskId(taskId);
		}
		qningState.setBResult(result);
		result.setInterviewer(qningState.getInterviewer());

		// The tree is generated from the survey model's task, not from the task cached on the
		// state.
		result.setQuestioningTree(this.di.bl().surveySequenceGeneratorBL()
				.generateSurveyTree(this.di.model().survey().getTask(), bQuestionnaire, result, qningState.getPathCache()));
		result.setStarttime(System.currentTimeMillis());
		// The paused position starts at the first showable element following position 0.
		result.setPausedQuestionID(this.di.bl().sequenceBL().getFollowingShowableElement(0, bQuestionnaire,
				result, qningState.getPathCache()));

		setInterruptedMarker(qningState, result);

		// Check training mode: status 6 in training mode, otherwise 4
		if (this.di.dao().propertyDao().isTrainingMode() || qningState.isTrainingMode()) {
			result.setStatus(6);
		} else {
			result.setStatus(4);
		}

		result.setLanguage(qningState.getLanguage());

		// The result is stored only after the status and language are set, so the stored copy
		// holds both.
		this.di.dao().resultDao().storeResult(result, qningState.getQuestionnaireId());

		// mark the questioning as started
		qningState.setStatus(1);

		// Stored again so the status of 1 and the attached result are kept with the state.
		this.di.bl().qningStateBL().storeQningState(qningState);

		//set some default values for last used language and last used context
		this.di.dao().propertyDao().setGlobalVarValue("gvLang", qningState.getLanguage());
		// Resets the last-used context preset alongside the language.
		this.di.dao().propertyDao().setGlobalVarValue("gvPresetCtx", "none");

		// Delete the media data belonging to the new result
		AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor()
				.deleteMediaDataOfCorespondingResult(bQuestionnaire.getQuestionnaireId(), new long[] { result.getPersistId() }, true);

	}

	/**
	 * Rebuilds a state from a stored result, as resumeQning does, but without tree filtering, the
	 * interrupted marker, the event or the exception wrapping. It returns only the state id.
	 */
	public long setupSurveyContext(final String questionnaireId, final int resultID) {

		final IQuestioningState qningState = this.di.bl().qningStateBL().createNewQningState(questionnaireId);

		final IBResult result = this.di.dao().resultDao().getResult(qningState.getQuestionnaireId(), resultID);
		final String language = result.getLanguage();
		cacheTask(qningState, result.getCorrespondingTaskId(), language);

		final IBQuestionnaire bQuestionnaire = this.di.dao().questionnaireDao()
				.getQuestionnaire(questionnaireId, language);

		qningState.setBQuestionnaire(bQuestionnaire);
		qningState.setBResult(result);

		qningState.setInterviewer(result.getInterviewer());

		this.di.bl().surveyFormBL().checkAndSetQnnaireLanguage(language, qningState, bQuestionnaire);

		return qningState.getId();
	}

	public long setupPostProcess(final String taskId, final String questionnaireId, final String language)
			throws MQuestBusinessException {
		// Always starts outside training mode, with the interviewer read from the properties.
		final long qningId = startQning(taskId, questionnaireId, language,
				this.di.dao().propertyDao().getInterviewer(), false);
		// Looks up the state that startQning stored, so the two calls must stay in this order.
		initNewQning(this.di.bl().qningStateBL().getQningState(qningId));
		return qningId;
	}

	/**
	 * Returns true only for the three listed command values and false for every other value.
	 */
	public static boolean isStartCommand(final int cmd) {
		return (cmd == 7)
				|| (cmd == 16)
				|| (cmd == 170);
	}

}
