/*
 * Moves data between the device's local stores and the sync server through a proxy taken from
 * MQuestAdminBaseFactory, which initProxy must set up before any server call. The public sync
 * method runs the steps in a fixed order: upload results and leftover media, report task states,
 * download tasks and their extensions, update or prune questionnaires, download mandator
 * questionnaires, register push and upload logs. Each step reads and writes the shared fields
 * proxy, the DAOs, syncLog, syncLogBuilder and syncdQnnaireResults. Most step methods recover from
 * a failure that is not flagged stop-multiple-service-call by marking partial success and
 * re-initialising the proxy. Other failures abort the run. syncDone ends the server session and
 * then cleanUp nulls the proxy, propDAO, qnnaireDAO, resultsDAO and progressCallback, so those
 * fields are null once a public operation has finished.
 */
package de.dalvorio.mQuest.services.sync;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.AppUpdateRequiredException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.UpdateConflictException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestUploadResultServiceException;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.APILevel;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.services.sync.to.extensions.SyncExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetEntryResponse;
import de.dalvorio.mQuest.services.sync.to.extensions.task_chapter_presets.TaskChapterPresetsExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionConfig;
import de.dalvorio.mQuest.services.sync.to.extensions.task_parameter.TaskParameterExtensionResponse;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MQuestClientSyncBL implements IMQuestClientSyncTypes {

	/**
	 * One logger is shared by every instance, because the field is static.
	 */
	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.MQuestClientSyncBL");
	
	/**
	 * Replaced on every initProxy call, including the re-initialisation after a recoverable step
	 * failure, and set to null by cleanUp. Every server call reads this field.
	 */
	private IMQuestClientSyncProxy proxy = null;
	private IQuestionnaireDAO qnnaireDAO = null;
	private IResultsDAO resultsDAO = null;
	private ITaskDAO taskDAO = null;
	private ICounterDAO counterDAO = null;
	private IMQuestPropertiesDAO propDAO = null;
	private IProgressCallbackClient progressCallback = null;
	/**
	 * Ids of questionnaires for which at least one result was uploaded in the current operation.
	 * Each syncResult call adds an id at most once. The vector is recreated by sync,
	 * syncQnnaireResults and syncMonkeyTestResults, and callers read it through
	 * getSyncdQnnairesResults.
	 */
	private Vector syncdQnnaireResults = null;
	/**
	 * Collects new, updated and deleted tasks, synced results, media, rides and extension errors
	 * during an operation. It is cleared at the start of sync and of
	 * syncPushRegistrationData(SyncLog), and is copied into syncLog in their finally blocks.
	 */
	private SyncLogBuilder syncLogBuilder = new SyncLogBuilder();
	/**
	 * The log for the current operation. It must be non-null before initProxy runs, which is why
	 * every public entry point assigns it first.
	 */
	private SyncLog syncLog;

    /**
     * Runs without progress feedback: updateWaitscreen ignores a null callback.
     */
    public MQuestClientSyncBL() {
		this(null);
	}
    
    public MQuestClientSyncBL(IProgressCallbackClient progressCallback) {
        this(progressCallback, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }
    
    /**
     * Only the callback and the properties DAO are injected. The questionnaire, results, task and
     * counter DAOs always come from the AbstractQuestioningBaseFactory singleton.
     */
    public MQuestClientSyncBL(IProgressCallbackClient progressCallback, IMQuestPropertiesDAO propDAO) {
        this.progressCallback = progressCallback;
        this.propDAO = propDAO;
        qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
        counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO();
    }
    
    /**
     * Opens a server session with the device id and stores any non-empty server message in
     * syncLog. The step methods call it again after a recoverable failure so that later steps get
     * a fresh session.
     */
    private void initProxy() throws MQuestServiceException {
		proxy = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy();
		proxy.initSync(propDAO, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId());
		String message = proxy.getServerMessage();
		if (!StringUtil.isNullOrEmptyString(message)) {
			syncLog.setServerMessage(message);
		}
	}
    
	private void updateWaitscreen(String message) {
		if (progressCallback != null) {
			progressCallback.setWaitLabel(message);
		}
	}
	
	/**
	 * Resolves a text key through propDAO, so it cannot be used after cleanUp has nulled propDAO.
	 */
	private String i18n (String key) {
		return propDAO.getI18NText(key);
	}
    
	/**
	 * Full sync entry point. The app-version check runs before the try block, so on
	 * AppUpdateRequiredException the builder is not copied into syncLog. For example, with
	 * min_app_version 120 and app version code 115, the exception is thrown before any data is
	 * moved.
	 */
	public void sync(SyncLog syncLog) throws MQuestServiceException {
		this.syncLog = syncLog;
		syncLogBuilder.cleanSyncLogBuilder();
		
		initProxy();
        // The local copy of propDAO keeps the original reference in use for the version check even
        // though the field shares the same value.
        IMQuestPropertiesDAO propDAO = this.propDAO;
		int desiredMinAppVersion = propDAO.getInt("min_app_version", true, true);
		long currentAppVersion = AbstractEnvAdaptorFactory.getInstance().getAppVersionCode();
		if (currentAppVersion < desiredMinAppVersion) {
			final String serverMessage = proxy.getServerMessage();
			throw new AppUpdateRequiredException(i18n("GENERIC_CAUTION"), (serverMessage != null) ? serverMessage : "");
		}
		try {
			// The task steps and the loading of task questionnaires run only when the factory
			// reports environment 7 or 10.
			boolean isTask = (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7)
					|| (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 10);
			String[] activeTasksWithLoadedQuestionnaires = null;
			
			syncLog.setCurrentSyncType(this.propDAO.getI18NText("SYNC_STEP_RESULTS"));
			syncdQnnaireResults = new Vector();
			// Results go first, so results are uploaded before any task or questionnaire that owns
			// them can be deleted or replaced later in this run.
			syncAllResults();
			syncNotSynchronizedMedia();

			syncLog.setCurrentSyncType(this.propDAO.getI18NText("SYNC_STEP_TASKS"));
			if (isTask) {
				// The server API level is read once and decides both which finished-task report is
				// sent and which task download protocol is used.
				String syncApi = proxy.getServerSyncApi();
				syncRejectedTasks();
				syncCanceledTasks();
				syncFinishedTasks(syncApi);
				syncExpiredTasks();
				// A server whose level compares lower than v1191 gets the single-call legacy task
				// download. Newer servers get the meta-list protocol plus task extensions.
				if(isServerApiLevelOlderThan("v1191", syncApi)) {
					activeTasksWithLoadedQuestionnaires = syncTasks();
				} else {
					activeTasksWithLoadedQuestionnaires = syncTasksMetaAndTasks();
					syncTaskExtensions();
				}
				// Runs after the task download, so that the list of questionnaires with a valid
				// task reflects tasks that were just added or removed.
				deleteQuestionnairesThatDoNotBelongToATask();
			}
			
			syncLog.setCurrentSyncType(this.propDAO.getI18NText("SYNC_STEP_QNNAIRE_UPDATE"));
			// Updates of questionnaires already on the device are checked before the
			// questionnaires of new tasks are loaded, so freshly loaded heads are not compared
			// again in the same run.
			syncQuestionnaireUpdates();
			performFullMandatorSyncIfEnabled();
			if (isTask) {
				if (activeTasksWithLoadedQuestionnaires != null) {
					syncQuestionnairesOfTasks(activeTasksWithLoadedQuestionnaires);
				}
			}
			// Runs after the task questionnaires have been loaded, so only tasks whose
			// questionnaire is still missing at this point are removed.
			deleteTasksWithNoQuestionnaires();
			
			syncPushRegistrationData();
			
			if (!AbstractEnvAdaptorFactory.getInstance().isLogEmpty()) {
				syncLogs();
			}
			if (progressCallback != null) {
				progressCallback.setWaitLabel(this.propDAO.getI18NText("SYNC_WAIT_DONE_LABEL"));
			}
			// Ends the server session and nulls the shared fields. It must come last, because
			// every earlier step needs proxy and the DAOs.
			syncDone();
		} finally {
			// Runs on success and on any exception after the version check, so the caller's
			// SyncLog always receives what was collected up to the failure.
			syncLogBuilder.buildSyncLog(syncLog);
		}
	}
    
    /*
     * Deletes all tasks whose questionnaire is not available on the device.
     */
    private void deleteTasksWithNoQuestionnaires() {
		IQuestionnaireDAO qnnaireDAO = this.qnnaireDAO;
		ITaskDAO taskDAO = this.taskDAO;
		
		// A null task array means there is nothing to check. Each task whose questionnaire cannot
		// be loaded is deleted together with its counting data and logged as event 105.
		IBTask[] allTasks = taskDAO.loadAllTasks(null);
		
		if(allTasks == null){
			return;
		}
		
		for(int index = 0; index < allTasks.length; index++){
			
			IBTask eachTask = allTasks[index];
			String qnnaireIdOfTheTask = eachTask.getQuestionnaire();
			IBQuestionnaire theQnnaire = qnnaireDAO.getQuestionnaire(qnnaireIdOfTheTask, null);
			if(theQnnaire == null){
				//The questionnaire doesn't exist, deleting this task
				String currentTaskId = eachTask.getId();
				deleteTask(currentTaskId);
				syncLogBuilder.addDeletedTaskName(eachTask.getName());
				EventLog.logTaskEvent(eachTask, 105);
			}
		}
	}
    
    /**
     * Reports the ids of tasks with local status 3 to the server. An empty id array sends nothing.
     */
    private void syncRejectedTasks() throws MQuestServiceException {
    	try{
    		String[] rejectedTaskIds = taskDAO.loadTasksIdsWithStatus(3);
    		if (rejectedTaskIds.length > 0) {
    			updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_REJECTED_TASKS"));
    			proxy.syncRejectedTasks(rejectedTaskIds);
    			EventLog.logSynchronizedRejectedTasks(rejectedTaskIds);
    		}
    	}catch(MQuestServiceException e){
    		// A stop-flagged exception aborts the whole sync. Otherwise only the first recoverable
    		// failure of the run adds an entry with code 9, because every step first checks
    		// whether the success type is already 1. If the rejected tasks fail and later the
    		// canceled tasks fail too, the log holds a single entry naming syncRejectedTasks.
    		if(e.isStopMultipleServiceCall()){
    			throw e;
    		}else{
    			if(syncLog.getSuccesType() != 1){
    				syncLog.setSuccesType(1);
    				SyncLogEntry entry = new SyncLogEntry(9, "syncRejectedTasks");
    				syncLog.addSyncLogEntry(entry);
    			}
    		}
    		// Re-opens the session so the following steps can still reach the server after the
    		// failed call.
    		initProxy();
    	}
    }
    
	/**
	 * Same report-and-recover pattern as syncRejectedTasks, for tasks with local status 4.
	 */
	private void syncCanceledTasks() throws MQuestServiceException {
		try{
    		String[] canceledTaskIds = taskDAO.loadTasksIdsWithStatus(4);
    		if (canceledTaskIds.length > 0) {
    			updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_CANCELED_TASKS"));
    			proxy.syncCanceledTasks(canceledTaskIds);
    			EventLog.logSynchronizedCanceledTasks(canceledTaskIds);
    		}
		}catch(MQuestServiceException e){
    		if(e.isStopMultipleServiceCall()){
    			throw e;
    		}else{
    			if(syncLog.getSuccesType() != 1){
    				syncLog.setSuccesType(1);
    				SyncLogEntry entry = new SyncLogEntry(9, "syncCanceledTasks");
    				syncLog.addSyncLogEntry(entry);
    			}
    		}
			initProxy();
		}
    }
	
	/**
     * @param syncApi - Current sync api level on sever side.
     * @throws MQuestServiceException
     */
    private void syncFinishedTasks(String syncApi) throws MQuestServiceException {
        // Servers whose API level compares lower than v2390 never receive the status-5 report, and
        // those tasks stay untouched locally.
        if (isServerApiLevelOlderThan("v2390", syncApi)) {
            return;
        }

        try {
            final String [] finishedIds = taskDAO.loadTasksIdsWithStatus(5);

            if (finishedIds.length > 0) {
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_FINISHED_TASKS"));
                proxy.syncFinishedTasks(finishedIds);
                EventLog.logSynchronizedFinishedTasks(finishedIds);
            }
        } catch (MQuestServiceException e) {
            if (e.isStopMultipleServiceCall()) {
                throw e;
            } else {
                if (syncLog.getSuccesType() != 1) {
                    syncLog.setSuccesType(1);
                    final SyncLogEntry entry = new SyncLogEntry(9, "syncFinishedTasks");
                    syncLog.addSyncLogEntry(entry);
                }
            }
            initProxy();
        }
    }

    /**
     * Same report-and-recover pattern for tasks with local status 6.
     */
    private void syncExpiredTasks() throws MQuestServiceException {
    	try{
    		String[] expiredTaskIds = taskDAO.loadTasksIdsWithStatus(6);
    		if (expiredTaskIds.length > 0) {
    			updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_EXPIRED_TASKS"));
    			proxy.syncExpiredTasks(expiredTaskIds);
    			EventLog.logSynchronizedExpiredTasks(expiredTaskIds);
    		}
		}catch(MQuestServiceException e){
    		if(e.isStopMultipleServiceCall()){
    			throw e;
    		}else{
    			if(syncLog.getSuccesType() != 1){
    				syncLog.setSuccesType(1);
    				SyncLogEntry entry = new SyncLogEntry(9, "syncExpiredTasks");
    				syncLog.addSyncLogEntry(entry);
    			}
    		}
			initProxy();
		}
    }
	
    /**
     * Legacy protocol that receives every task in full in one call. Tasks are matched by id, and a
     * local task is stored again only when its version differs. When a call fails partway, the
     * deletion of vanished tasks is skipped, so an incomplete list never removes local tasks.
     */
    @Deprecated
	private String[] syncTasks() throws MQuestServiceException {
		try{
			updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_LOAD_PROJECTS"));
			// load task list from server, all tasks not yet in DB we store.
			TaskTransferObject[] tasks = proxy.syncTasks();
			// A null server list yields an empty array. The deletion step then treats every local
			// task from the status-100 query as a deletion candidate.
			String[] activeTasksWithLoadedQuestionnaires = new String[tasks != null ? tasks.length : 0];
			if (tasks != null && tasks.length > 0) {
				for (int i=0; i < tasks.length; i ++) {
					updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_STORE_PROJECTS") + " " + (i  + 1) + " / " + tasks.length);
					TaskTransferObject task = tasks[i];
					IBTask locTask = taskDAO.getTaskById(task.getId(), "");
					if (locTask != null) {
							if (locTask.getVersion() != task.getVersion()) {
								syncLogBuilder.addUpdatedTask(locTask.getId());
								taskDAO.storeOrUpdateTask(task);
								// A task that was locally marked with status 5 or 6 is set back to
								// status 1 when the server sends a new version, so it becomes
								// usable again.
								if (locTask.getStatus() == 5 || locTask.getStatus() == 6) {
									taskDAO.updateTaskStatus(locTask.getId(), 1);
								}
								proxy.loadTaskAttachments(task.getAttachments(), task.getQuestionnaireName(), task.getId(), progressCallback);
								EventLog.logTaskEvent(task, 102);
							} else {
								// An unchanged task still takes the server's finish type, unless
								// the server sends -1. Its attachments are also re-checked, and
								// only a positive download count is recorded as an attachment
								// update.
								if(task.getFinishType() != -1L){
									taskDAO.updateFinishType(task.getId(), task.getFinishType());
								}
								
								if(proxy.loadTaskAttachments(task.getAttachments(), task.getQuestionnaireName(), task.getId(), progressCallback) > 0) {
									syncLogBuilder.addUpdatedTaskAttachments(task.getId());
								}
							}
					} else {
						syncLogBuilder.addNewTask(task.getId());
						taskDAO.storeOrUpdateTask(task);
						proxy.loadTaskAttachments(task.getAttachments(), task.getQuestionnaireName(), task.getId(), progressCallback);
						EventLog.logTaskEvent(task, 101);
					}
					activeTasksWithLoadedQuestionnaires[i] = task.getId();
				}
			}
			deleteTasksAccordingToTheSynchronizedTasks(activeTasksWithLoadedQuestionnaires);
			return activeTasksWithLoadedQuestionnaires;
		}catch(MQuestServiceException e){
    		if(e.isStopMultipleServiceCall()){
    			throw e;
    		}else{
    			// A recoverable failure is flagged as partial success only when the status-100
    			// query returns at least one task id. Either way, the method falls through to
    			// return an empty array, so no task questionnaires are loaded afterwards.
    			String[] aciveTasks = taskDAO.loadTasksIdsWithStatus(100);
    			if(aciveTasks != null && aciveTasks.length > 0){
    				if(syncLog.getSuccesType() != 1){
        				syncLog.setSuccesType(1);
        				SyncLogEntry entry = new SyncLogEntry(9, "syncTasks");
        				syncLog.addSyncLogEntry(entry);
        			}
    			}
    		}
    		initProxy();
		}
		return new String[0];
	}
	
	/**
	 * The method returns an array containing the ids of all downloadable tasks.
	 * These downloadable tasks shall be used launching the synchronization of questionnaires.
	 * 
	 * @return returns all downloadable task-ids
	 * @throws MQuestServiceException 
	 */
    private String[] syncTasksMetaAndTasks() throws MQuestServiceException {
    	updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_LOAD_PROJECTS"));
		// load task list from server, all tasks not yet in DB we store.
		TaskMetaTO[] tasks = proxy.syncTasksMeta();
		
		String[] activeTasksWithLoadedQuestionnaires = new String[tasks != null ? tasks.length : 0];
		if (tasks != null && tasks.length > 0) {
			for (int i = 0; i< tasks.length; i ++) {
				updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_STORE_PROJECTS") + " " + (i  + 1) + " / " + tasks.length);
				
				TaskMetaTO taskMetaTO = tasks[i];
				String taskId = taskMetaTO.getClientTaskId();
				// Local tasks are keyed by the client task id, while the full task is requested by
				// caller and server task id.
				IBTask locTask = taskDAO.getTaskById(taskId, "");
				
				if (locTask != null) {
					if (locTask.getVersion() != taskMetaTO.getVersion().longValue()) {
						TaskTransferObject task = proxy.syncTask(taskMetaTO.getCaller(), taskMetaTO.getTaskId());
						taskDAO.storeOrUpdateTask(task);
						
						syncLogBuilder.addUpdatedTask(taskId);
						
						if (locTask.getStatus() == 5 || locTask.getStatus() == 6) {
							taskDAO.updateTaskStatus(taskId, 1);
						}
						proxy.loadTaskAttachments(taskMetaTO.getAttachmentInfos(), task.getQuestionnaireName(), task.getId(), progressCallback);
						EventLog.logTaskEvent(task, 102);
					} else {
						if(taskMetaTO.getFinishType().longValue() != -1L){
							taskDAO.updateFinishType(locTask.getId(), taskMetaTO.getFinishType());
						}
						
						// For an unchanged task, the questionnaire name comes from the local
						// record because no full transfer object was fetched.
						if(proxy.loadTaskAttachments(taskMetaTO.getAttachmentInfos(), locTask.getQuestionnaire(), locTask.getId(), progressCallback) > 0) {
							syncLogBuilder.addUpdatedTaskAttachments(taskId);
						}
					}
				} else {
					TaskTransferObject task = proxy.syncTask(taskMetaTO.getCaller(), taskMetaTO.getTaskId());
					
					taskDAO.storeOrUpdateTask(task);
					syncLogBuilder.addNewTask(task.getId());
					proxy.loadTaskAttachments(taskMetaTO.getAttachmentInfos(), task.getQuestionnaireName(), task.getId(), progressCallback);
					EventLog.logTaskEvent(task, 101);
				}
				activeTasksWithLoadedQuestionnaires[i] = taskId;
			}
		}
		deleteTasksAccordingToTheSynchronizedTasks(activeTasksWithLoadedQuestionnaires);
		return activeTasksWithLoadedQuestionnaires;
	}
    
    /**
     * Expects ids of tasks that are stored locally. For each task whose questionnaire is missing,
     * it loads only the questionnaire head and logs event 203. A task that shares a questionnaire
     * with an earlier one finds it already loaded.
     */
    private void syncQuestionnairesOfTasks(String[] activeTasksWithLoadedQuestionnaires) throws MQuestServiceException{
		for (int i=0; i < activeTasksWithLoadedQuestionnaires.length; i++) {
			updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_LOAD_QUESTIONNAIRES"));
			IBTask locTask = taskDAO.getTaskById(activeTasksWithLoadedQuestionnaires[i], null);
			String qnnaireName = locTask.getQuestionnaire();
			
			if (qnnaireDAO.getQuestionnaire(qnnaireName, null) == null) {
				// so it is load only the questionnaire head information without any media stuff.
				loadNewQuestionnaire(qnnaireName);
				EventLog.logQuestionnaireEvent(qnnaireName, -1, 203);
			}
		}
	}

	/**
	 * Uploads media files that were left behind by earlier runs, for every local questionnaire.
	 * The property questioning_keep_synchronized_data_sets decides whether uploaded files go to
	 * the kept or the synchronized location.
	 */
	private void syncNotSynchronizedMedia() throws MQuestServiceException {
		String[] qnnaireList = qnnaireDAO.getQuestionnaireList();
		if (qnnaireList != null) {
			for (int i=0; i < qnnaireList.length; i++) {
				String qnnaireId = qnnaireList[i];
				IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(qnnaireId, propDAO.getQnnaireLanguage());
				final boolean keepSyncdMediaResponses=SurveyModel.getQuestionnaireElementProperty(qnnaire,
	                    "questioning_keep_synchronized_data_sets",
	                    false);
				MediaData[] notSyncedMediaResponses = AbstractEnvAdaptorFactory.getMediaAdapter().getNotSyncedMediaDatas(qnnaireId);
				if (notSyncedMediaResponses != null && notSyncedMediaResponses.length > 0) {
					// When media may only move over Wi-Fi and there is none, the files stay
					// pending for a later run.
					if (isSyncAllowed()) {
						Vector filesToDelete = new Vector();
						try {
							updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_RESULT_LABEL") + "\n" + this.propDAO.getI18NText("SYNC_WAIT_MEDIA_LABEL"));
							proxy.syncMedia(qnnaireId, notSyncedMediaResponses, filesToDelete, keepSyncdMediaResponses, progressCallback);
						} finally {
							syncLogBuilder.addSyncedMediaFiles(filesToDelete);
							if(!keepSyncdMediaResponses){
								AbstractEnvAdaptorFactory.getMediaAdapter().moveSynchronizedMediaFiles(filesToDelete);
							} else {
								AbstractEnvAdaptorFactory.getMediaAdapter().moveKeptMediaFiles(filesToDelete);
							}
							EventLog.logSynchronizedRemainingMediaFilesOfQuestionnaire(qnnaireId, filesToDelete.size());
						}	
					}
				}				
			}
		}
		
	}

	/**
	 * Uploads the results of one questionnaire. A failed automatic log upload is only logged, so
	 * it cannot turn a successful result upload into an error.
	 */
	public void syncQnnaireResults(String qnnaireId) throws MQuestServiceException {
		syncdQnnaireResults = new Vector();
		syncQnnaireResults(qnnaireId, false);
		
		if(MQuestConfiguration.automaticLogUpload){
			try {
				syncLogs();
			} catch (Exception ex) {
				logger.error("Couldn't upload the error log", ex);
			}
		}
		syncDone();
	}
	
	/**
	 * Like syncQnnaireResults, but it skips the consistency check and the traffic ride upload, and
	 * it never uploads logs.
	 */
	public void syncMonkeyTestResults(String qnnaireId) throws MQuestServiceException {
		syncdQnnaireResults = new Vector();
		syncQnnaireResults(qnnaireId, true);
		syncDone();
	}

	/**
	 * A fresh SyncLog is created because initProxy writes the server message into it and this
	 * entry point takes none from the caller.
	 */
	public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException {
		syncLog = new SyncLog();
		initProxy();
		QuestionnaireTransferObject[] ret = syncQnnaireList();
		syncDone();
		return ret;
	}

	/**
	 * Loads the questionnaire head only when it is missing locally, and logs event 201. It always
	 * makes sure a generated task of type 101 exists for the questionnaire, even when the head was
	 * already present.
	 */
	public void loadQuestionnaire(String qnnaireId) throws MQuestServiceException {
		syncLog = new SyncLog();
		initProxy();
		IBQuestionnaire qnnaire = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaire(qnnaireId, null);
		if (qnnaire == null) {
			// so it is load only the questionnaire head information without any media stuff.
			loadNewQuestionnaire(qnnaireId);
			EventLog.logQuestionnaireEvent(qnnaireId, -1, 201);
		}
		
		generateDummyTaskIfNecessary(qnnaireId);
		syncDone();
	}
	
	private void generateDummyTaskIfNecessary(String questionnaireName) {
		ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
		String[] idsOfTasksGeneratedFromThisQnnaire = 
			taskDAO.loadTaskForQuestionnaireWithTaskType(questionnaireName, 101);
		
		// A null id array creates nothing. Only an empty array means no generated task exists yet.
		if (idsOfTasksGeneratedFromThisQnnaire != null && idsOfTasksGeneratedFromThisQnnaire.length == 0) {
			//No generated dummy task for this questionnaire exist, therefore it must be generated.
			TaskTransferObject task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().generateDummyTask(questionnaireName);
			taskDAO.storeGeneratedTask(task);
			syncLogBuilder.addNewTask(task.getId());
		}
	}
	
	/*
	 * Updates an existing generated dummy task with a freshly generated one for the questionnaire.
	 */
	private void updateGeneratedTaskIfNecessary(String questionnaireName) {
		ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
		String[] idsOfTasksGeneratedFromThisQnnaire = 
			taskDAO.loadTaskForQuestionnaireWithTaskType(questionnaireName, 101);
		
		// Reuses the first existing generated id, so storeOrUpdateTask overwrites that task
		// instead of adding a second one. Any further generated ids are left unchanged.
		if (idsOfTasksGeneratedFromThisQnnaire != null && idsOfTasksGeneratedFromThisQnnaire.length > 0) {
			//updates generated dummy task.
			TaskTransferObject task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().generateDummyTask(questionnaireName);
			task.setId(idsOfTasksGeneratedFromThisQnnaire[0]);
			taskDAO.storeOrUpdateTask(task);
		}
	}

	public void syncLog() throws MQuestServiceException {
		syncLog = new SyncLog();
		initProxy();
		syncLogs();
		syncDone();
	}

	/**
	 * Requires syncdQnnaireResults to have been created by the caller, because syncResult appends
	 * to it.
	 */
	private void syncQnnaireResults(String questionnaireId, boolean monkeyTest) throws MQuestServiceException {
		syncLog = new SyncLog();
		initProxy();
		IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(questionnaireId, propDAO.getQnnaireLanguage());
		IBResults results = resultsDAO.getResults(questionnaireId);
		ResultsInformationBL resultsInfoBl = new ResultsInformationBL(null, questionnaireId);
		int[] resultIDs = resultsInfoBl.getUploadableResultIdList();
		if (resultIDs != null && resultIDs.length > 0) {
			syncResult(qnnaire, results, resultIDs, monkeyTest);
		}
		
		if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(qnnaire) && !monkeyTest) {
			syncTrafficRideData(qnnaire);
		}	
	}
	
	/**
	 * If proxy.syncDone throws, cleanUp is skipped and the fields keep their references.
	 */
	private void syncDone() throws MQuestServiceException{
		proxy.syncDone();
		cleanUp();
	}

	/**
	 * This method checks if a focused-full-mandator-sync is requested.
	 * If yes, then all mandator questionnaires are downloaded as well.
	 * 
	 * */
	private void performFullMandatorSyncIfEnabled() throws MQuestServiceException{
		// The server decides whether all mandator questionnaires must be on the device.
		boolean doFullSync = proxy.isSyncAllMandatorQnnairesEnabled();
		if(doFullSync){
			//get all mandator's questionnaire names
			String[] qnnaireNamesFromServer;
			QuestionnaireTransferObject[] qnnaireTOs = syncQnnaireList();
			Hashtable qnnaireToAndVersionMap = getQnnaireToAndVersionMap(qnnaireTOs);
			qnnaireNamesFromServer = getQuestionnaireNamesFromTOs(qnnaireTOs);
			//get names of questionnaires, which are not stored locally
			String[] qnnaireNamesLocal = qnnaireDAO.getQuestionnaireList();
			// Server names minus local names. For example, server [A, B, C] and local [B] gives
			// downloads of A and C. Each gets a generated task and event 202 with the server's
			// version from the map.
			Vector missingQnnaireMembersOnDevice = StringUtil.getExclusiveSubset(qnnaireNamesFromServer, qnnaireNamesLocal);
			//download missing questionnaires
			for(int index = 0; index < missingQnnaireMembersOnDevice.size(); index++){
				String eachName = (String) missingQnnaireMembersOnDevice.elementAt(index);
				loadNewQuestionnaire(eachName);
				generateDummyTaskIfNecessary(eachName);
				EventLog.logQuestionnaireEvent(eachName, ((Integer)qnnaireToAndVersionMap.get(eachName)).intValue(), 202);
			}
		}
	}
	
	/**
	 * The user name is the sub claim of the stored token, and the version text joins app version
	 * and build date with " - ". The local log is cleared only after syncLog returns, so a failed
	 * upload keeps it for the next attempt.
	 */
	private void syncLogs() throws MQuestServiceException {
	    AbstractQuestioningBaseFactory environment = AbstractQuestioningBaseFactory.getInstance();
	    final IQuestioningEnvAdaptor questioningEnvAdaptor = environment.getQuestioningEnvAdaptor();
	    String deviceId = questioningEnvAdaptor.getDeviceId();
		String version = questioningEnvAdaptor.getAppVersion();
		String buildDate = questioningEnvAdaptor.getBuildDate();
		String userName=environment.getMQuestPropertiesDAO().getTokenClaim("sub");
		proxy.syncLog(deviceId, userName, version + " - " + buildDate, propDAO.getInterviewer(), propDAO.getGlobalVarValueConfig());				
		AbstractEnvAdaptorFactory.getInstance().clearLog();
	}
	
	/**
	 * Compares each local questionnaire with the server head. A version difference triggers a
	 * reload, and an equal version triggers an attachment checksum comparison. When the server
	 * returns no head, the questionnaire is deleted if it has no results and is logged as event
	 * 302.
	 */
	private void syncQuestionnaireUpdates() throws MQuestServiceException {
		String[] qnnaireList = qnnaireDAO.getQuestionnaireList();
		// load updates of all questionnaires on the list
		if (qnnaireList != null && qnnaireList.length > 0) {			
			for (int i=0; i < qnnaireList.length; i++) {
				String qnnaireName = qnnaireList[i];
				
				updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_CHECK_QNNAIRE_UPDATE_LABEL") + " " + qnnaireName);
				
				IBQuestionnaire currentQnnaire = qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());
				
	    		// The lookup uses the questionnaire id of the loaded model, while the loop and all
	    		// later calls use the list entry name.
	    		QuestionnaireTransferObject qHead = proxy.getQuestionnaireHeadTO(currentQnnaire.getQuestionnaireId());
				
				if (qHead != null) {
					if (qHead.getVersion() != currentQnnaire.getVersion()) {
						/*
						 * Paused or not synchronized results block the update.
						 * This check has to take place before the new questionnaire head is loaded.
						 */
						ensureUpdateConsistency(qnnaireName);
						
						loadNewQuestionnaire(qnnaireName);
						/*
						 * The related dummy task is updated to match the updated questionnaire.
						 * */
						updateGeneratedTaskIfNecessary(qnnaireName);
						syncLogBuilder.addUpdatedQuestionnaire(qnnaireName);
						EventLog.logQuestionnaireEvent(qnnaireName, qHead.getVersion(), 204);
					} else {
						List<AttachmentInfoContainer> attachments = getAttachmentsToUpdate(qnnaireName, qHead.getAttachmentMetaData());
						
						if (attachments.size() > 0) {
							proxy.syncAttachmentUpdates(qnnaireName, attachments);
							syncLogBuilder.addUpdatedQuestionnaireAttachments(qnnaireName);
						}
					}
				} else {
					if (deleteQuestionnaireIfNoResultsAvailable(qnnaireName)) {
						EventLog.logQuestionnaireEvent(qnnaireName, 302);
					}
				}
			}
		}
	}

	/**
	 * Compares all attachments, which are included in the list with local attachments.
	 * All attachments also contain a checksum. The correspondent checksum is taken
	 * from the stored attachment meta data of the questionnaire.
	 * Only attachments with a different checksum are returned.
	 * 
	 * @param qnnaireName
	 * @param attachmentsList
	 * @return only attachments with a different checksum
	 */
	private List<AttachmentInfoContainer> getAttachmentsToUpdate(String qnnaireName,
			List<AttachmentInfoContainer> attachmentsList) {

		List<AttachmentInfoContainer> attachmentList = new ArrayList<AttachmentInfoContainer>();
		
		if (attachmentsList != null && attachmentsList.size() > 0) {
			Map<String,AttachmentMetaData> attachmentMetadataByName = qnnaireDAO.getQuestionnaireAttachmentsMetaData(qnnaireName);
			
			for (final AttachmentInfoContainer containerDTO : attachmentsList) {
				
				//Ignoring attachments of type "image".
				if (containerDTO.getType().equals("image")) {
					continue;
				}

				AttachmentMetaData attachmentMetaData = attachmentMetadataByName.get(containerDTO.getName());
				final boolean isAttachmentChanged = (attachmentMetaData != null) && (attachmentMetaData.getHash() != containerDTO.getHash().longValue());
				if (isAttachmentChanged) {
					attachmentList.add(containerDTO);
				}
			}
		}
		
		return attachmentList;
	}
	
	/**
	 * Removes local tasks from the status-100 query that the server no longer lists. A task is
	 * kept when it still has unsynchronized media responses or any result. For example, local [t1,
	 * t2, t3] and server [t2] leaves t1 and t3 as candidates. A candidate with one pending media
	 * file stays and is logged, and the others are deleted with event 104.
	 */
	private void deleteTasksAccordingToTheSynchronizedTasks(String[] activeTaskIds) {
		
		String[] allTaskIdsOnTheDevice = taskDAO.loadTaskIdList(100);
		//deleting the tasks that are not valid anymore (not available on server ..)
		Vector inexistentTaskIds = StringUtil.getExclusiveSubset(allTaskIdsOnTheDevice, activeTaskIds);
		
		for(int index = 0; index < inexistentTaskIds.size(); index ++){
			String currentTaskId = (String) inexistentTaskIds.elementAt(index);

			IBTask currentTask = taskDAO.getTaskById(currentTaskId, null);
			// Tasks will be removed only when there isn't any unsynchronized media file for the given task!
			int numberOfNotUploadedTaskWiseMediaResponses = taskDAO.numberOfNotSyncedMediaResponses(currentTaskId);
			if(numberOfNotUploadedTaskWiseMediaResponses == 0){
				int[] allResultIdList = 
					new ResultsInformationBL(currentTaskId, null).getAllResultIdListOfTask();
				  if(allResultIdList == null || allResultIdList.length == 0){
					updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_DELETE_TASKS") + " " + currentTask.getName());
					deleteTask(currentTaskId);
								syncLogBuilder.addDeletedTaskName(currentTask.getName());
								EventLog.logTaskEvent(currentTask, 104);
				  }
			}else{
				logger.info(String.format("Cannot remove task [%s] due to unsynchronized media-responses!", currentTaskId));
			}
		}
	}
    
    /**
     * Deletes the task and, when a counter DAO is configured, all counting data stored under its
     * id.
     */
    private void deleteTask(String taskId) {
    	// delete the task
    	taskDAO.deleteTask(taskId);
    	if(counterDAO != null) {
	    	// also delete all counting data related to this task
	    	counterDAO.deleteByTaskId(taskId);
    	}
    }
	
	/**
	 * Questionnaires with no task in the status-102 query are deleted when they hold no results
	 * and logged as event 301. When shouldQuestionnaireLoadedByTaskStayOnDevice is set, the loop
	 * deletes nothing.
	 */
	private void deleteQuestionnairesThatDoNotBelongToATask() throws MQuestServiceException {
    	   
		String[] allQuestionnairesWithAValidTask = 
			taskDAO.loadQuestionnaireNameList(102);
		String[] locQnnaireList = qnnaireDAO.getQuestionnaireList();
		
		Vector questionnairesWithNoValidTasks = 
			StringUtil.getExclusiveSubset(locQnnaireList, allQuestionnairesWithAValidTask);
		for(int index =0; index < questionnairesWithNoValidTasks.size(); index ++){
			String qnnaireId = (String) questionnairesWithNoValidTasks.elementAt(index);
			
			//when the configuration keeps the questionnaires of deleted-tasks active, then
			//no questionnaire shall be deleted
			
			if(!MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice){
			
				if(deleteQuestionnaireIfNoResultsAvailable(qnnaireId)){
					EventLog.logQuestionnaireEvent(qnnaireId, 301);
				}
			}
		}
	}

	/**
	 * The method removes questionnaires without having any results left.
	 * If there still exist results belonging to the questionnaire, then the questionnaire is left untouched.
	 * @param qnnaireId
	 * @return true if the questionnaire was deleted
	 * @throws MQuestServiceException 
	 */
	private boolean deleteQuestionnaireIfNoResultsAvailable(String qnnaireId) throws MQuestServiceException {
		// Deletion goes through the client base BL rather than qnnaireDAO.
		ResultsInformationBL resultsInfoBL = new ResultsInformationBL(null, qnnaireId);
		boolean hasNoResultsLeft = !resultsInfoBL.hasResults();
		if(hasNoResultsLeft){
			MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().deleteQuestionnaire(qnnaireId);
			return true;
		}
		return false;
	}

	private QuestionnaireTransferObject[] syncQnnaireList() throws MQuestServiceException {
		return proxy.getQuestionnaireList();
	}
	
	/**
	 * Blocks a questionnaire update. Paused results are checked first and raise
	 * UpdateConflictException with error code 50010. Results that are not synchronized raise a
	 * plain MQuestServiceException. Both name the questionnaire, and nothing in
	 * syncQuestionnaireUpdates catches them, so either one ends the whole sync.
	 */
	private void ensureUpdateConsistency(String qnnaireId) throws MQuestServiceException {
		ResultsInformationBL resultsInfoBL = new ResultsInformationBL(null, qnnaireId);
		
		if (resultsInfoBL.hasPausedResults()) {
			UpdateConflictException mqException = new UpdateConflictException(
					propDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
					propDAO.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_DUE_TO_PAUSED_DATA_SETS_MSG"));
			mqException.setErrorCode(50010);
			mqException.setConcernedQuestionnaire(qnnaireId);
			throw mqException;
		}

		if (resultsInfoBL.hasNotSynchronizedResults()) {
			MQuestServiceException mqException = new MQuestServiceException(
					propDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
					propDAO.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_NOT_POSSIBLE_RESULTS_EXIST"));
			mqException.setConcernedQuestionnaire(qnnaireId);
			throw mqException;
		}
	}
	
	/**
	 * Both DAOs are cleaned up before the download, and qnnaireDAO again after it, so later reads
	 * through qnnaireDAO happen after the new head was stored.
	 */
	private void loadNewQuestionnaire(String qnnaireId) throws MQuestServiceException {
		updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_LOAD_QNNAIRE_UPDATE_LABEL") + " " + qnnaireId);

		resultsDAO.cleanUp();
		qnnaireDAO.cleanUp();
		// so it is load only the questionnaire head information without any media stuff.
		proxy.loadQuestionnaireHead(qnnaireId, progressCallback);
		qnnaireDAO.cleanUp();
	}
	
	/**
	 * Uploads the results of every questionnaire that has any, then ride data for every traffic
	 * questionnaire. The first exception stops the remaining questionnaires, and the finally block
	 * still cleans up both DAOs.
	 */
	private void syncAllResults() throws MQuestServiceException {
		// load list of all questionnaires with results on DB.
		String[] qnnaireList = resultsDAO.getResultsList();
		try {
			if (qnnaireList != null) {				
				for (int i=0; i < qnnaireList.length; i++) {
					// load all results in questionnaire from DB.
					String qnnaireId = qnnaireList[i];
					IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(qnnaireId, propDAO.getQnnaireLanguage());
					IBResults results = resultsDAO.getResults(qnnaireId);
					ResultsInformationBL resultsInfoBl = new ResultsInformationBL(null, qnnaireId);
					// and upload them to server.
					int[] resultIDs = resultsInfoBl.getUploadableResultIdList();
					if (resultIDs != null && resultIDs.length > 0) {
						syncResult(qnnaire, results, resultIDs, false);
					}
					
				}
			}
			// after all results are sync we upload ride data, if existing on DB for all questionnaires. 		
			String[] traffic_qnnaireList = qnnaireDAO.getQuestionnaireList();
			if (traffic_qnnaireList != null && traffic_qnnaireList.length > 0) {
				for (int i=0; i < traffic_qnnaireList.length; i++) {
					String qnnaireId = traffic_qnnaireList[i];
					IBQuestionnaire qnnaire = qnnaireDAO.getQuestionnaire(qnnaireId, propDAO.getQnnaireLanguage());
					if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(qnnaire)) {
						syncTrafficRideData(qnnaire);
					}	
				}
			}
		} finally {
			resultsDAO.cleanUp();
			qnnaireDAO.cleanUp();
		}
	}

	private void syncTrafficRideData(IBQuestionnaire qnnaire) throws MQuestServiceException {
		updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_UPLOAD_RIDE_LABEL"));
		syncRides(qnnaire.getQuestionnaireId(), qnnaire.getVersion());
	}

    /**
     * A result is consistent only when it is non-null, its persist id is in the container's result
     * ids, and its task's questionnaire equals the container's questionnaire. Any failure throws
     * with the stop flag set, so every caller aborts the run. For a consistent result,
     * dynamic-chapter entries with an empty varname are removed from the result before upload.
     */
    private void checkResultConsistency(IBQuestionnaire questionnaire, IBResults allResultsOfTheQuestionnaire, IBResult result, int resultIdToPick, boolean syncMonkeyTest) throws MQuestServiceException {
        // No consistency check for monkey-test uploads.
        if (syncMonkeyTest) return;

        boolean isConsistencyBroken = true;
        if (result != null) {
            boolean isInResultContainerList = false;
            if (!DataStructUtil.arrayContains(allResultsOfTheQuestionnaire.getResultIds(), result.getPersistId())) {
                logger.error("Result (ID: " + result.getPersistId() + ") cannot be found in the result-states of its container (ID: " + allResultsOfTheQuestionnaire.getId() + ") that belongs to " + allResultsOfTheQuestionnaire.getQuestionnaireId());
            } else {
                isInResultContainerList = true;
            }
            String taskIdOfResultAttachmentClientResult = result.getCorrespondingTaskId();
            String correspondingQuestionnaireName = taskDAO.loadQuestionnaireName(taskIdOfResultAttachmentClientResult);
            if (!(allResultsOfTheQuestionnaire.getQuestionnaireId().equals(correspondingQuestionnaireName))) {
                logger.error("Questionnaire (" + correspondingQuestionnaireName + ") that belongs to the corresponding task (ID: " + taskIdOfResultAttachmentClientResult + ") of the result to upload (ID: " + result.getPersistId() + ") does not match the questionnaire (" + allResultsOfTheQuestionnaire.getQuestionnaireId() + ") of the container");
            } else if (isInResultContainerList) {
                isConsistencyBroken = false;
            }
        } else {
            logger.error("Cannot load the result (ID: " + resultIdToPick + ") for synchronization (result is null) of questionnaire: " + questionnaire.getQuestionnaireId());
        }
        if (isConsistencyBroken) {
            MQuestServiceException eiException = new MQuestServiceException(I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"), I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES") + " (2080)");
            eiException.setConcernedQuestionnaire(questionnaire.getQuestionnaireId());
            eiException.setStopMultipleServiceCall(true);
            throw eiException;
        }
        List<Integer> dynamicChapterResultsToDelete = new ArrayList<Integer>();
        HashMap<Integer, DynamicChapterResults> dynamicChapterResults = result.getDynamicChapterResults();
        if (dynamicChapterResults != null) {
            for (DynamicChapterResults dynamicChapterResultContainer : dynamicChapterResults.values()) {
                if (dynamicChapterResultContainer.getDynChapterVarname() == null || dynamicChapterResultContainer.getDynChapterVarname().length() == 0) {
                    logger.error("Result (ID: " + result.getPersistId() + ") contains invalid dynamic-chapter results (with empty dynamic-chapter-varname for chapter-ID: " + dynamicChapterResultContainer.getChapterId());
                    dynamicChapterResultsToDelete.add(dynamicChapterResultContainer.getChapterId());
                }
            }
            // Ids are collected first and removed afterwards, because removing entries while
            // iterating values() of a HashMap throws ConcurrentModificationException.
            for (Integer dirtyDynamicChapterResultChapterId : dynamicChapterResultsToDelete) {
                dynamicChapterResults.remove(dirtyDynamicChapterResultChapterId);
            }
        }
    }

	/**
	 * Performs the sync of the data-set.<br/>
	 * If the sync was cancelled, this method returns, or throws an exception, then the data-set wasn't deleted.
	 * 
	 * @param qnnaire
	 * @param results
	 * @param resultIds
	 * @param syncMonkeyTest
	 * @return always 100
	 * @throws MQuestServiceException
	 */
	private int syncResult(IBQuestionnaire qnnaire, IBResults results, int[] resultIds, boolean syncMonkeyTest) throws MQuestServiceException {
		String questionnaireID = qnnaire.getQuestionnaireId();
		int qnnaireVersion = qnnaire.getVersion();

		Hashtable request = new Hashtable();
		try {
			IBResults locResults = results;
			boolean isFirstResultToSync = true;
			for (int i=0; i<resultIds.length; i++) {
				IBResult result = resultsDAO.getResult(questionnaireID, resultIds[i]);
				// This check sits outside the inner try, so its stop-flagged exception propagates
				// unwrapped.
				checkResultConsistency(qnnaire, locResults, result, resultIds[i], syncMonkeyTest);
								
				long serverSideGeneratedResultId = result.getServersideGeneratedId();
				// A result without a server id (-1) gets one id from the server. The id is
				// persisted before the upload, so a retry after a failure reuses the same id.
				if (serverSideGeneratedResultId == -1) {
					serverSideGeneratedResultId = proxy.getServerSideGeneratedResultIdOffset(questionnaireID, qnnaireVersion, 1);
					updateResultWithServerSideResultIdWithinTransaction(qnnaire, result, serverSideGeneratedResultId);
				}
				updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_RESULT_LABEL") + " (" + (i + 1) + "/" + resultIds.length + ")" + " - " + questionnaireID);
				
				EventLog.SyncLog resultEventSyncLog = new EventLog.SyncLog(serverSideGeneratedResultId);
				try {
					addTaskIdToGlobalVars(result);
					Long millis = proxy.syncResult(locResults, result, syncMonkeyTest);
					
					String correspondingTaskId = result.getCorrespondingTaskId();
					if (!StringUtil.isNullOrEmptyString(correspondingTaskId)) {
						syncLogBuilder.addSyncedResultForTask(correspondingTaskId);
					} else {
						syncLogBuilder.addSyncedResultForTask(qnnaire.getQuestionnaireId());
					}
					
					final boolean keepSyncdMediaResponses=SurveyModel.getQuestionnaireElementProperty(qnnaire,
		                    "questioning_keep_synchronized_data_sets",
		                    false);
					// Synchronized results are kept or deleted depending on the questionnaire configuration.
					if (millis != null) {
						request.put(new Long(serverSideGeneratedResultId), resultEventSyncLog);
						if (!keepSyncdMediaResponses) {
							deleteResultWithoutMediaResponses(questionnaireID, result.getPersistId());
						} else {
								result.setStatus(9);
								resultsDAO.storeResult(result, questionnaireID); 
						}
					}
					
					// Only after the first uploaded result is the container reloaded, its
					// canceled-questionings count reset to 0 and the questionnaire added to
					// syncdQnnaireResults. Later results are checked against the reloaded
					// container.
					if (isFirstResultToSync) {
						locResults = resultsDAO.getResults(questionnaireID);
						syncdQnnaireResults.addElement(questionnaireID);
						locResults.setCanceledquestionings(0);
						resultsDAO.storeResults(locResults);
						isFirstResultToSync = false;
					}

					// Media is looked up under the new server id. Moving the files in the finally
					// block keeps the files already transferred from being uploaded again.
					MediaData[] mediaDatas = AbstractEnvAdaptorFactory.getMediaAdapter().getRenamedMediaDataIDs(qnnaire, new int[] {resultIds[i]}, new long[] {serverSideGeneratedResultId});
					if (mediaDatas != null && mediaDatas.length > 0) {
						resultEventSyncLog.totalMediaResponseCount = mediaDatas.length;
						if (isSyncAllowed()) {
							Vector filesToDelete = new Vector();
							try {
								proxy.syncMedia(questionnaireID, mediaDatas, filesToDelete, keepSyncdMediaResponses, progressCallback);
							} finally {
								// we delete the media file not before the data was transferred
								if(!keepSyncdMediaResponses) {
									AbstractEnvAdaptorFactory.getMediaAdapter().moveSynchronizedMediaFiles(filesToDelete);
								} else {
									AbstractEnvAdaptorFactory.getMediaAdapter().moveKeptMediaFiles(filesToDelete);
								}
								syncLogBuilder.addSyncedMediaFilesForTask(correspondingTaskId, filesToDelete.size());
								resultEventSyncLog.syncedMediaResponseCount = filesToDelete.size();
								request.put(new Long(serverSideGeneratedResultId), resultEventSyncLog);
							}
						}
	                }
				} catch (MQuestServiceException e) {
					// The wrapper keeps the stop flag and passes request.size(), the number of
					// results acknowledged before the failure.
					throw new MQuestUploadResultServiceException(e.getTitle(), e.getMessage(), questionnaireID, e.isDetailsPossible(), e.isStopMultipleServiceCall(), request.size());
				}
			}
		} finally {
			EventLog.logSynchronizedResultsOfQuestionnaire(questionnaireID, qnnaireVersion, request);
			resultsDAO.cleanUp();
		}

		return 100;
	}
	
	/**
	 * Stores the server-side generated id of the result within a transaction.
	 * 
	 * @param qnnaire
	 * @param result
	 * @param serverSideGeneratedResultId
	 */
    private void updateResultWithServerSideResultIdWithinTransaction(IBQuestionnaire qnnaire, IBResult result, long serverSideGeneratedResultId) {
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        try {
            transactionManager.startTansaction();
            result.setServersideGeneratedId(serverSideGeneratedResultId);
            resultsDAO.storeResult(result, qnnaire.getQuestionnaireId());
            transactionManager.setTransactionSuccessful();
        } finally {
            transactionManager.endTransaction();
        }
    }
    
	/**
	 * The result and its companion survey relations are removed in one transaction.
	 */
	private void deleteResultWithoutMediaResponses(String questionnaireId, int persistentId) {
		IMQuestTransactionManager transaction = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		try{
			transaction.startTansaction();
			resultsDAO.deleteResult(questionnaireId, persistentId, false);
			propDAO.deleteCompanionSurveyRelations(persistentId);			
			transaction.setTransactionSuccessful();
		}finally{
			transaction.endTransaction();
		}
	}

	/**
	 * Appends the corresponding task id as an extra global variable value. For example, [a, b]
	 * becomes [a, b, t7], and null becomes [t7].
	 */
	private void addTaskIdToGlobalVars(IBResult result) {
		String[] taskArray;
		if (result.getGlobalvarValues() != null) {
			taskArray = new String[result.getGlobalvarValues().length + 1]; 
			for (int i=0; i < result.getGlobalvarValues().length; i ++) {
				taskArray[i] = result.getGlobalvarValues()[i];
			}
		} else {
			taskArray = new String[1];
		}
		taskArray[taskArray.length - 1] = result.getCorrespondingTaskId();
		result.setGlobalvarValues(taskArray);
	}

	/**
	 * Null until an operation has created the vector.
	 */
	public Vector getSyncdQnnairesResults() {
		return syncdQnnaireResults;
	}
	
	/**
	 * taskDAO and counterDAO are not nulled.
	 */
	private void cleanUp() {
		if (qnnaireDAO != null) {
			qnnaireDAO.cleanUp();
			qnnaireDAO = null;
		}
		if (resultsDAO != null) {
			resultsDAO.cleanUp();
			resultsDAO = null;
		}
		propDAO = null;
		proxy = null;
		progressCallback = null;
	}

	/**
	 * Static check that opens and closes a session with the given timeout. It uses no instance
	 * state and writes no sync log.
	 */
	public static void testSyncConnection(int timeoutMs) throws MQuestServiceException {
		IMQuestClientSyncProxy proxy = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy();
		proxy.initSync(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO(),
				AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId(),
				timeoutMs);
		proxy.syncDone();
	}

	/**
	 * Requests one server id per stored ride up front, but only inactive rides without an id (<=
	 * 0) use one. For example, with three rides where ride 2 is active and ride 3 already has id
	 * 77, ride 1 gets rideIDs[0] and two ids stay unused.
	 */
	private void syncRides(String questionnaireID, int qnnaireVersion) throws MQuestServiceException {
		String waitScreenParticleText = this.propDAO.getI18NText("SYNC_WAIT_UPLOAD_RIDE_LABEL");
		
		ICountDataDAO countDAO = AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
	
		Vector rides = countDAO.getAllRides(questionnaireID);
		if (rides != null && rides.size() > 0) {
			long[] rideIDs = proxy.getServerSideGeneratedResultIdList(questionnaireID, qnnaireVersion, rides.size());
			int serverSideIndex = 0;
			int syncedRideCount = 0;
			try{
				for (int i = 0; i < rides.size(); i++) {
	    			updateWaitscreen(waitScreenParticleText + " (" + (i + 1) + "/" + rides.size() + ")" + " - " + questionnaireID);
					IRide ride = (IRide)rides.elementAt(i);
					
					if (ride != null && !ride.isActive()) {
						if (ride.getServerSideID() <= 0) {
							ride.setServerSideID(rideIDs[serverSideIndex]);
							// The id is stored before the upload, so a failed upload retries under
							// the same id.
							countDAO.storeRide(ride);
							serverSideIndex++;
						}
						Vector counts = countDAO.getCounts(ride.getUniqueRideID());
						ICount[] countArray = new ICount[counts.size()];
						counts.copyInto(countArray);
						proxy.syncTrafficRideData(questionnaireID, ride, countArray);
						// A ride is deleted locally right after its data is uploaded. Event 501 is
						// logged with the number of rides uploaded, both on success and before
						// rethrowing a failure.
						countDAO.deleteRide(ride.getUniqueRideID());
						syncLogBuilder.addSyncedRideForQuestionnaire(questionnaireID);
						syncedRideCount++;
					}
				}
			} catch(Throwable ex){
				EventLog.logTrafficRideDataEvent(questionnaireID, syncedRideCount, 501);
				throw	ex;
			}
			EventLog.logTrafficRideDataEvent(questionnaireID, syncedRideCount, 501);
		}
	}
	
	/**
	 * Maps each questionnaire name to its server version. A later entry with the same name
	 * overwrites an earlier one.
	 */
	private Hashtable getQnnaireToAndVersionMap(QuestionnaireTransferObject[] questionnaireList) throws MQuestServiceException {
		Hashtable map = new Hashtable();
		
		for(int index =0; index < questionnaireList.length; index ++){
			map.put(questionnaireList[index].getName(), new Integer(questionnaireList[index].getVersion()));
		}
		
		return map;
	}
	
	/**
	 * Names appear in the same order as the transfer objects.
	 */
	private String[] getQuestionnaireNamesFromTOs(QuestionnaireTransferObject[] questionnaireList){
		String[] names = new String[questionnaireList.length];
		
		for(int index = 0; index < names.length; index ++){
			names[index] = questionnaireList[index].getName();
		}
		
		return names;
	}
	
	/**
	 * @throws MQuestServiceException - in case of an sync error.
	 */
	public void syncPushRegistrationData(SyncLog syncLog) throws MQuestServiceException {
	    this.syncLog = syncLog;
	    syncLogBuilder.cleanSyncLogBuilder();
	    initProxy();
	    try {
	    	syncPushRegistrationData();
	        if (progressCallback != null) {
	            progressCallback.setWaitLabel(this.propDAO.getI18NText("SYNC_WAIT_DONE_LABEL"));
	        }
	        syncDone();
	    } finally {
	        syncLogBuilder.buildSyncLog(syncLog);
	    }
	}
	
	/**
	 * Performs synchronization for <code>PushRegistration</code> data.
	 * @throws MQuestServiceException - in case of an sync error.
	 * @see #syncPushRegistrationData(SyncLog)
	 */
	private void syncPushRegistrationData() throws MQuestServiceException {
		final IMQuestClientSyncProxy	proxy = this.proxy;
		
		// Nothing is sent to servers whose API level compares lower than v1910, or when
		// push_enabled is false or not set.
		if (isServerApiLevelOlderThan("v1910", proxy.getServerSyncApi())) return;
		
		final Boolean							pushEnabled = propDAO.getBoolean("push_enabled", true, false);
		if (pushEnabled == null || !pushEnabled) return;
		
		// The wait label is blanked because no progress text is shown for this step.
		if (progressCallback != null) progressCallback.setWaitLabel("");
		
		final PushRegistration pushRegistration = new PushRegistration();
		final EnvAdapterInterface adapter = AbstractEnvAdaptorFactory.getInstance();
		
		// The platform is always sent as Android. The device token is read from the stored
		// property.
		pushRegistration.setPlatform("Android");
		pushRegistration.setApplicationId(adapter.getPushIdentifier());
		pushRegistration.setDeviceType(adapter.getDeviceType());
		pushRegistration.setOsVersion(adapter.getOSVersion());
		pushRegistration.setMquestVersion(adapter.getAppVersion());
		pushRegistration.setDeviceToken(propDAO.getUTF("fcm_push_device_token", true, false));
		
		proxy.registerPush(pushRegistration);		
	}
	
	/**
	 * Checks from Property-Layer, if sync for Media-Data is allowed.<br/>
	 * Sync is allowed if the preference is not set at all OR is set with false OR
	 * is set with true and the device has Wifi-Connectivity
	 * 
	 * @return the boolean value
	 */
	private boolean isSyncAllowed() {
        // For example, a value of null or false allows media upload. A value of true allows it
        // only while the device has Wi-Fi.
        Boolean syncMediaOnlyOnWifiConnection = propDAO.getBoolean(MQuestConfigurationKeys.SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION, true, false);
		if(syncMediaOnlyOnWifiConnection ==null){
			return true;
		}
		return (!syncMediaOnlyOnWifiConnection
				|| (syncMediaOnlyOnWifiConnection && AbstractEnvAdaptorFactory.getInstance().hasWifiConnectivity()));
	}
	
	/**
	 * The first argument is the threshold, despite its name. The result is true when the server's
	 * level compares lower than it.
	 */
	private static boolean isServerApiLevelOlderThan (final String clientApiLevel, final String serverApiLevel) {
		final APILevel server = new APILevel(serverApiLevel);
		final APILevel client = new APILevel(clientApiLevel);
		
		return server.compareTo(client) < 0;
	}
	
	/**
	 * For each task from the status-100 query, reads the JSON in the task parameter
	 * _synchronize_extensions and runs each presets or task-param extension. A task with no
	 * parseable configuration is skipped and keeps its status.
	 */
	private void syncTaskExtensions() throws MQuestServiceException {
		final String[] loadedTasks = taskDAO.loadTaskIdList(100);
		
		for (String taskId : loadedTasks) {
			final IBTask task = taskDAO.getTaskById(taskId, null);
			final int taskStatus = task.getStatus();
			
			try {
				final String configString = (String)task
						.getTaskParameter()
						.get("_synchronize_extensions");
				final SyncExtensionConfig[] configs = parseSyncExtensions(configString);
				
				if (configs == null) continue;
				
				for (SyncExtensionConfig config : configs) {
					final String type = config.getType();
					
					if ("presets".equals(type)) {
						syncChapterPresetsExtension(taskId, (TaskChapterPresetsExtensionConfig)config);
					} else if ("task-param".equals(type)) {
						syncTaskParameterExtension(taskId, (TaskParameterExtensionConfig)config);
					} else {
						logger.error(String.format("Sync-Extension with type [%s] is NOT supported!",type));
					}
				}
				
				// On success, status 7 goes back to 1 and any other status stays. Any failure sets
				// status 7 and records an error for the task, and the loop continues with the next
				// task.
				taskDAO.updateTaskStatus(taskId, newTaskStatus(taskStatus));
			} catch (final MQuestServiceException mqse) {
				final String errMsg = mqse.getMessage() + " (" + mqse.getErrorCode() + ")";
				syncLogBuilder.addError(taskId, errMsg);
				taskDAO.updateTaskStatus(taskId, 7);
			} catch (final Throwable e) {
				final String errMsg = I18NTexts.getI18NText("SYNC_EXT_GENERIC_SYNC_ERROR");
				syncLogBuilder.addError(taskId, errMsg);
				taskDAO.updateTaskStatus(taskId, 7);
			}
		}
	} // syncTaskExtensions
	
	/**
	 * Returns null for a null or empty string, and also for JSON that cannot be read, after
	 * logging the error. The caller skips the task in both cases.
	 */
	private SyncExtensionConfig[] parseSyncExtensions(final String configs) {
		if (StringUtil.isNullOrEmptyString(configs)) return null;
		
		try {
			final ObjectMapper						mapper = new ObjectMapper();
			final ObjectReader						reader = mapper.readerFor(SyncExtensionConfig[].class);
			final SyncExtensionConfig[]		configArray = reader.readValue(configs);
			
			return configArray;
		}
		catch (Throwable t) {
			logger.error(String.format("Error parsing json-string (%s): %s",configs,t.getMessage()));
		}
		
		return null;
	}
	
	private void syncChapterPresetsExtension (
			final String taskId,
			final TaskChapterPresetsExtensionConfig config
	) throws MQuestServiceException {
		// A null response is only logged. The caller then treats the extension as successful and
		// does not set status 7.
		final TaskChapterPresetEntryResponse[] response = proxy.syncTaskChapterPresetsExtension(config);
		
		if (response == null) {
			logger.error(String.format("Did receive invalid response for task-chapter-presets sync-extension for: (%s)",taskId));
			return;
		}
		
		// Nested preset entries are flattened before being upserted under the config's variable
		// name.
		final PresetEntryTransferObject[] flattenedEntries = TaskChapterPresetEntryResponse.mapAll(response);
		
		taskDAO.upsertTaskPresets(taskId, config.getVarName(), flattenedEntries);
	}
	
	private void syncTaskParameterExtension (
			final String taskId,
			final TaskParameterExtensionConfig config
	) throws MQuestServiceException {
		final TaskParameterExtensionResponse[] response = proxy.syncTaskParameterExtension(config);
		
		if (response == null) {
			logger.error(String.format("Did receive invalid response for task-parameter sync-extension for: (%s)",taskId));
			return;
		}
		
		try {
			final ObjectMapper mapper = new ObjectMapper();
			// The whole response array is stored as one JSON string under the destination key. A
			// serialization failure is only logged, so the task is not marked with status 7.
			final String responseAsString = mapper.writeValueAsString(response);
			
			taskDAO.upsertTaskParameter(taskId, config.getDestinationKey(), responseAsString);
		} catch (JsonProcessingException jpe) {
			logger.error(String.format("Error trying to stringify task-parameter sync-extension for (%s): %s",taskId,jpe.getMessage()));
		}
	}
	
	/**
	 * Clears the failure marker. For example, 7 becomes 1, and 3 stays 3.
	 */
	private int newTaskStatus (int currentTaskStatus) {
		if (currentTaskStatus == 7) {
			return 1;
		} else {
			return currentTaskStatus;
		}
	}
}
