/*
 * Serves the management screens as one shared controller for local survey data. It builds per-task
 * status summaries and lists local and server questionnaires as "name - V<version>" strings. It
 * also deletes questionnaires, tasks and results, runs result syncs and backups, edits global
 * variables and stores connection settings. The instance lives in a static field: getInstance
 * creates it on first call with that call's context, and cleanManagementController drops it. The
 * sync and business-logic delegates are fetched from MQuestAdminBaseFactory on first use and
 * reused by later calls. Most DAOs are looked up anew on each call through MQuest's base factory.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosController;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.MQuestClientBaseBL;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.tasks.TaskParameterParser;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigEntry;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestWelcome;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.ui.utils.ManagementUtil;

import java.util.Vector;

public class ManagementController {

	/**
	 * Null until the first getInstance call, and null again after cleanManagementController.
	 */
	private static ManagementController managementController;
	private Context context;
	/**
	 * Fetched lazily by the result and questionnaire deletion methods, then reused for the life of
	 * this instance.
	 */
	private MQuestClientBaseBL mQuestClientBaseBL;
	/**
	 * Fetched lazily by the listing, loading and result-sync methods, then reused; stays null
	 * until one of them runs.
	 */
	private IMQuestClientSyncBD mQuestClientSyncBD;
	private IMQuestLoggingAdaptor log;

	public interface ProgressLabelUpdate {
		public void setLabel(String labelText);
	}

	/**
	 * Synchronized, so concurrent first calls still build only one instance. Once it exists, the
	 * context passed on later calls is not used; the first caller's context is kept.
	 */
	public synchronized static ManagementController getInstance(Context context) {
		if (managementController == null) {
			managementController = new ManagementController(context);
		}
		return managementController;
	}

	private ManagementController(Context ctx) {
		this.context = ctx;
		this.log = MQuest.getInstance(ctx).getBaseFactory().getLoggingAdaptor(ManagementController.class.getName());
	}

	/**
	 * After this, the next getInstance builds a new controller with the context given then, and
	 * both delegates are fetched again on first use.
	 */
	public static void cleanManagementController() {
		managementController = null;
	}

	public QuestionnaireTransferObject[] getServersideQnnaireTOs() throws MQuestServiceException {
		if (mQuestClientSyncBD == null) {
			mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
		}

		return mQuestClientSyncBD.listQuestionnaires();
	}

	/**
	 * Starts from QuestionnaireInfosController's project info and adds three local checks.
	 * Unsynced traffic data is checked only when the questionnaire is available; unfinished local
	 * results and unsent media responses are counted for every task. A null task yields null.
	 */
	public QuestionnaireInfosTO getProjectInfosTO(IBTask task) {

		if (task == null) {
			return null;
		}

		String qnning = task.getQuestionnaire();
		String taskId = task.getId();

		QuestionnaireInfosController infoProjektController = QuestionnaireInfosController.getInstance();

		QuestionnaireInfosTO projectInfos = infoProjektController.getProjectInfos(taskId, qnning);

		if (projectInfos.isQuestionnaireIsAvailable()) {
			// Check Count/Traffic Data
			IBQuestionnaire questionnaireQuestionnaire = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO()
					.getQuestionnaire(qnning, "");
			boolean hasUnsyncedTrafficData = isTrafficResultDataAvailable(questionnaireQuestionnaire);
			projectInfos.setHasUnsynchronizedTrafficData(hasUnsyncedTrafficData);

		}

		// Check num of results of the task that are not finished (and therefore
		// temporary)
		LocalCounter localCounterBL = new LocalCounter(MQuest.getInstance(context).getBaseFactory());
		int tempLocalCounter = localCounterBL.getLocalCount(task.getId(), qnning);

		projectInfos.setTemporaryLocalCounter(tempLocalCounter);

		// Check num of media responses that are not synced
		int unsynchronizedMediaData = MQuest.getInstance(context).getBaseFactory().getTaskDAO()
				.numberOfNotSyncedMediaResponses(task.getId());
		projectInfos.setUnsynchronizedMediaData(unsynchronizedMediaData);

		return projectInfos;
	}

	/**
	 * Returns true only when the questionnaire is a traffic one and at least one of its rides
	 * reports not active; a null or empty ride list gives false. Example: rides active, inactive,
	 * active stop the scan at the second ride with true.
	 */
	private boolean isTrafficResultDataAvailable(IBQuestionnaire questionnaire) {
		boolean result = false;

		MQuestClientBaseBL mQessentialClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
		boolean isTraffic = mQessentialClientBaseBL.isTraffic(questionnaire);

		if (isTraffic) {
			Vector allRides = MQuest.getInstance(context).getBaseFactory().getCountDataDAO()
					.getAllRides(questionnaire.getQuestionnaireId());

			if (allRides != null && allRides.size() > 0) {
				for (int i = 0; i < allRides.size(); i++) {
					IRide ride = (IRide) allRides.elementAt(i);
					// ride is not active -> hidden or inactive, but not synced.
					if (!ride.isActive()) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Maps each local questionnaire name to its versioned label in the same order; a null input
	 * gives an empty array, not null.
	 */
	public String[] getVersionQnaireArray(String[] qnaireArray) {
		if (qnaireArray != null) {
			String[] _qnaireArray = new String[qnaireArray.length];
			for (int i = 0; i < qnaireArray.length; i++) {
				_qnaireArray[i] = getVersionedQnnaireString(qnaireArray[i]);
			}
			return _qnaireArray;
		} else {
			return new String[] {};
		}

	}

	private String getVersionedQnnaireString(String qnnaire) {
		IBQuestionnaire questionnaire = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO()
				.getQuestionnaire(qnnaire, "");
		// Example: "Survey" at version 3 becomes "Survey - V3"; if no local questionnaire is found
		// under that name, the label is "Survey - V?".
		String result = qnnaire + " - V" + (questionnaire != null ? questionnaire.getVersion() : "?");

		return result;
	}

	private String getVersionedQnnaireString(QuestionnaireTransferObject qnnaire) {
		String result = qnnaire.getName() + " - V" + qnnaire.getVersion();
		return result;
	}

	/**
	 * Gives one label per questionnaire returned by the server, in the server's order, using the
	 * transfer object's own version.
	 */
	public String[] getVersionedQnaireTOArray() throws MQuestServiceException {

		if (mQuestClientSyncBD == null) {
			mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
		}

		QuestionnaireTransferObject[] serversideQnnaireArray = mQuestClientSyncBD.listQuestionnaires();

		String[] versionedQnnaireArray = new String[serversideQnnaireArray.length];
		for (int i = 0; i < serversideQnnaireArray.length; i++) {

			versionedQnnaireArray[i] = getVersionedQnnaireString(serversideQnnaireArray[i]);
		}

		return versionedQnnaireArray;
	}

	public void loadQuestionnaire(String qnnaire) throws MQuestServiceException {
		if (mQuestClientSyncBD == null) {
			mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
		}

		mQuestClientSyncBD.loadQuestionnaire(qnnaire);
	}

	/**
	 * Loads the task ids of type 101 and of type 100 for this questionnaire. The questionnaire is
	 * deleted and logged only when no type-100 task refers to it. Each type-101 task then loses
	 * its results, is deleted with its counters, and is logged.
	 */
	public void deleteQuestionnaireAndCorrespondingTask(String qnnaire) throws MQuestServiceException {
		if (mQuestClientBaseBL == null) {
			mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
		}

		ITaskDAO dao = MQuest.getInstance(context).getBaseFactory().getTaskDAO();

		// Load all task which should be deleted in the next step
		String[] waitingTaskIds = dao.loadTaskForQuestionnaireWithTaskType(qnnaire, 101);
		String[] manualTaskIds = dao.loadTaskForQuestionnaireWithTaskType(qnnaire, 100);

		// The questionnaire is removed before the loop, so it is already gone if deleting a later
		// task's results throws and ends the loop early.
		if (manualTaskIds.length == 0) {
			// Therefore no more task with this qnnaire
			mQuestClientBaseBL.deleteQuestionnaire(qnnaire);
			EventLog.logQuestionnaireEvent(qnnaire, 300);
		}

		// A failure in deleteResultsOfTask propagates out of the loop, so tasks after the failing
		// one are left in place.
		for (String taskId : waitingTaskIds) {
			deleteResultsOfTask(taskId);
			deleteTask(taskId);
			EventLog.logTaskEvent(taskId, 103);
		}
	}

	/**
	 * Deletes the task record first, then its counter rows; when the factory provides no counter
	 * DAO, only the task is removed.
	 */
	private void deleteTask(String taskId) {
		ITaskDAO taskDAO = MQuest.getInstance(context).getBaseFactory().getTaskDAO();
		ICounterDAO counterDAO = MQuest.getInstance(context).getBaseFactory().getCounterDAO();

		taskDAO.deleteTask(taskId);

		if (counterDAO != null) {
			counterDAO.deleteByTaskId(taskId);
		}
	}

	/**
	 * Deletes every result id of the task through the business logic. Only after that succeeds is
	 * the task set back to in progress. Any failure is logged and rethrown as a localized
	 * MQuestServiceException naming the task, with stop-multiple-service-call set to false.
	 */
	public void deleteResultsOfTask(String taskId) throws MQuestServiceException {
		if (mQuestClientBaseBL == null) {
			mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
		}

		IBTask task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById(taskId);
		try {
			mQuestClientBaseBL.deleteResults(task.getQuestionnaire(),
					new ResultsInformationBL(taskId, null).getAllResultIdListOfTask());
			// Only if result are deleted with success then set the task back!
			AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().setTaskInProgress(taskId);
		} catch (Exception e) {
			log.error("Could not delete results of task " + task.getId(), e);
			MQuestServiceException ex = new MQuestServiceException(
					I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"),
					I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
			ex.setConcernedQuestionnaire(task.getName());
			ex.setStopMultipleServiceCall(false);
			throw ex;
		}
	}

	/**
	 * Unlike deleteResultsOfTask, this leaves the task status unchanged and lets
	 * DeleteResultsException pass through unwrapped. The questionnaire name comes from the task
	 * DAO of AbstractQuestioningBaseFactory.
	 */
	public void deleteSpecificResultsOfTask(String taskId, int[] results) throws DeleteResultsException {
		if (mQuestClientBaseBL == null) {
			mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
		}

		ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

		String questionnaireName = taskDAO.loadQuestionnaireName(taskId);

		mQuestClientBaseBL.deleteResults(questionnaireName, results);
	}

	/**
	 * Removes only the paused results of the questionnaire, looked up by name without a task id;
	 * failures are wrapped the same way as in deleteResultsOfTask.
	 */
	public void deletePausedResultsOfQuestionnaire(String qnaireName) throws MQuestServiceException {
		if (mQuestClientBaseBL == null) {
			mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
		}

		try {
			mQuestClientBaseBL.deleteResults(qnaireName,
					new ResultsInformationBL(null, qnaireName).getPausedResultIdList());
		} catch (Exception e) {
			log.error("Could not delete results of qning " + qnaireName, e);
			MQuestServiceException ex = new MQuestServiceException(
					I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"),
					I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
			ex.setConcernedQuestionnaire(qnaireName);
			ex.setStopMultipleServiceCall(false);
			throw ex;
		}
	}

	/**
	 * Strips the last " - V" suffix added by the versioning methods. Example: "A - V1 - V2" gives
	 * "A - V1"; a name without the suffix is returned as is.
	 */
	public String getUnversionedQnnaires(String project) {
		int length = project.lastIndexOf(" - V");

		if (length < 0) {
			return project;
		} else {

			return project.substring(0, length);
		}
	}

	public void syncResults(String taskId) throws MQuestServiceException {
		if (mQuestClientSyncBD == null) {
			mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
		}

		mQuestClientSyncBD.syncResults(taskId);

	}

	/**
	 * When runBackupAfterFinishedQning is set, posts a wait-label update to the UI thread and then
	 * runs the backup on the calling thread. A backup message is appended after a blank line, for
	 * example "Sync ok" with "Backup ok" gives "Sync ok\n\nBackup ok". With no backup or a null
	 * backup message, the input comes back unchanged.
	 */
	public String syncBackup(final Activity caller, String mQuestServiceReturn) {
		String backupMqServiceReturn = null;
		if (MQuestConfiguration.runBackupAfterFinishedQning) {
			caller.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LocalBroadcastUtils.setWaitLabel(caller,
							I18NTexts.getI18NText("BACKUP_DATA_WAITSCREEN_LABEL"));
				}
			});
			backupMqServiceReturn = AbstractEnvAdaptorFactory.getInstance().syncBackup(true);
		}
		return backupMqServiceReturn != null ? mQuestServiceReturn + "\n\n" + backupMqServiceReturn
				: mQuestServiceReturn;
	}

	/**
	 * Logs task/qning stati - log task and corresponding qning values
	 * 
	 * @param location
	 *            mQuestTrackPoint
	 */
	public void logMQuestStatus(String location) {
		ITaskDAO taskDAO = MQuest.getInstance(context).getBaseFactory().getTaskDAO();

		IBTask[] taskIdList = taskDAO.loadAllTasks(null);
		// Logs the task count once, then one line per task built from that task's
		// getProjectInfosTO summary.
		EventLog.log("Logging mQuest data status (" + taskIdList.length + " projects): " + location);

		for (IBTask taskObject : taskIdList) {
			QuestionnaireInfosTO to = getProjectInfosTO(taskObject);
			EventLog.log(to.toString(taskObject.getId(), taskObject.getQuestionnaire()));
		}
	}

	/**
	 * Only a non-empty short description goes through TaskParameterParser with the task and its
	 * info; null or empty is returned unchanged.
	 */
	public String getParsedShortDescription(IBTask task, QuestionnaireInfosTO to) {

		String shortDescription = task.getShortDescription();

		if (shortDescription != null && shortDescription.length() > 0) {
			TaskParameterParser parser = new TaskParameterParser(task, to);

			return parser.parse(shortDescription);
		} else {
			return task.getShortDescription();
		}

	}

	/**
	 * Updates the status of all timeframe sensitive tasks according to their
	 * timeframe settings.
	 * 
	 * @return boolean in dependence of changed tasks
	 */
	public boolean handleTimeframeSensitiveTaskStatusChanges() {
		// Every timeframe-sensitive task is passed to the task logic, with no early stop; the
		// result is true if at least one of them changed.
		boolean tasksUpdated = false;

		AbstractQuestioningBaseFactory factory = MQuest.getInstance(context).getBaseFactory();
		IBTask[] taskArray = factory.getTaskDAO().getTimeframeSensitiveTasks();

		if (taskArray.length == 0) {
			return false;
		}

		IMQuestTaskBL taskBL = factory.getMQuestTaskBL();

		for (IBTask _task : taskArray) {
			boolean isUpdated = taskBL.updateTaskStatusConsideringTimeframe(_task);
			if (isUpdated) {
				tasksUpdated = true;
			}
		}

		return tasksUpdated;
	}

	/**
	 * Saves a new global variable unless its key is empty or reserved.
	 * 
	 * @return boolean in dependence of success
	 */
	public boolean saveNewGlobalVariable(String key, String value, Context context) {

		// This uses the context parameter, which shadows the field of the same name.
		if (TextUtils.isEmpty(key)) {
			return false;
		}

		if (ManagementUtil.isReservedGlobalVariableKey(key)) {
			return false;
		}

		MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().setGlobalVarValue(key, value);
		return true;

	}

	/**
	 * Updates a global variable and takes care on the special DeviceID
	 * property
	 * 
	 * @return boolean in dependence of success
	 */
	public boolean updateGlobalVariable(String oldKey, String key, String value, Context context) {

		if (TextUtils.isEmpty(key)) {
			return false;
		}
		if (!ManagementUtil.canEditGlobalVariable(key)) {
			return false;
		}

		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

		// On a rename the old key is removed first, so the value is not kept under both names.
		if (!key.equals(oldKey)) {
			propertiesDAO.removeGlobalVar(oldKey);
		}

		propertiesDAO.setGlobalVarValue(key, value);

		// the DeviceID global variable is mirrored to the DEVICE_ID property
		if ("DeviceID".equals(key)) {
			propertiesDAO.setUTF("DEVICE_ID", value, true);

		}
		return true;
	}

	/**
	 * Applies connection settings
	 * 
	 * @param connConfig
	 */
	public void applyConnectionConfig(ConnectionConfigEntry connConfig) {
		// Each field is written as a property with the same trailing true flag. The protocol is
		// derived from useSSL, true giving "https" and false "http".
		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

		propertiesDAO.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, connConfig.profile, true);
		propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, connConfig.host, true);
		propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, connConfig.port, true);
		propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, connConfig.useSSL ? "https" : "http", true);
		propertiesDAO.setUTF(MQuestConfigurationKeys.MANDATOR_ID, connConfig.mandator, true);
		propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, connConfig.user, true);

		// the password is stored encrypted
		ICxStringEncoder stringEncoder = MQuest.getInstance(context).getBaseFactory().getCxStringEncoder();
		// The password is passed through the factory's string encoder before it is stored.
		propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, stringEncoder.encrypt(connConfig.password),
				true);
	}

	/**
	 * Applies default connection settings
	 */
	public void applyDefaultConnectionSettings() {
		MQuestWelcome.applyInitialQuestServerSettings(context, 42);
	}

}
