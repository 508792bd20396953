/*
 * Writes readable survey-client events through one logging adaptor. Callers pass an integer event
 * code, and each log method switches on the codes of its group to pick a fixed message text. Some
 * groups log an "Unknown ... event" line for codes they do not recognise; others write nothing.
 * Private helpers format task, questionnaire and comma-separated id descriptions. The nested
 * SyncLog collects per-result media counters that logSynchronizedResultsOfQuestionnaire later
 * renders.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * all mQuest related events that the client does store in its log file
 * 
 * Conventions:
 * - if not present write a log message immediately after termination of something
 * - write a log message immediately before something is initiated (only during user interaction)
 * - if it is likely that something is worth knowing for server support write a log message immediately after it happened
 */
public class EventLog {

	/**
	 * Task codes handled by the logTaskEvent overloads; any other value reaches the "Unknown task
	 * event" branch.
	 */
	public static final int EVENT_NEW_TASK = 101;
	public static final int EVENT_TASK_UPDATE = 102;
	public static final int EVENT_DELETED_TASK_DEFAULT = 103;
	public static final int EVENT_DELETED_TASK_ACCORDING_TO_SYNC = 104;
	public static final int EVENT_DELETED_TASK_WITH_NO_CORRESPONDING_QUESTIONNAIRE = 105;
	
	/**
	 * Creation and update codes read only by the versioned logQuestionnaireEvent(String, int,
	 * int).
	 */
	public static final int EVENT_NEW_QUESTIONNAIRE_STANDALONE = 201;
	public static final int EVENT_NEW_QUESTIONNAIRE_OF_FULL_MANDATOR_SYNC = 202;
	public static final int EVENT_NEW_QUESTIONNAIRE_OF_TASK = 203;
	public static final int EVENT_QUESTIONNAIRE_UPDATE = 204;
	
	/**
	 * Deletion codes read only by logQuestionnaireEvent(String, int); passing them to the
	 * versioned overload logs "Unknown questionnaire event".
	 */
	public static final int EVENT_DELETED_QUESTIONNAIRE = 300;
	public static final int EVENT_DELETED_QUESTIONNAIRE_THAT_DOES_NOT_BELONG_TO_ANY_TASK = 301;
	public static final int EVENT_DELETED_QUESTIONNAIRE_THAT_IS_NOT_AVAILABLE_ON_THE_QUESTSERVER = 302;
	
	/**
	 * Each logUserEvent overload accepts its own subset: sync only in the code-only overload,
	 * questionnaire loading only in the array overload, and project deletions in the String
	 * overloads. A code given to the wrong overload produces no log line.
	 */
	public static final int EVENT_SYNC_BY_USER = 110;
	public static final int EVENT_LOAD_QUESTIONNAIRES_BY_USER = 111;
	public static final int EVENT_DELETE_PROJECT_BY_USER = 112;
	public static final int EVENT_DELETE_PROJECT_RESULTS_BY_USER = 113;
	public static final int EVENT_DELETE_PROJECT_PAUSED_RESULTS_BY_USER = 115;
	
	/**
	 * Codes for logResultsEvent; any other code is ignored there.
	 */
	public static final int EVENT_DELETED_RESULTS = 451;
	public static final int EVENT_DELETED_TRAINING_RESULT = 452;
	
	/**
	 * Codes for logTrafficRideDataEvent; any other code is ignored there.
	 */
	public static final int EVENT_SYNCHRONIZED_RIDES = 501;
	public static final int EVENT_DELETED_RIDES = 502;
	
	/**
	 * Codes for logContinueSurvey; each names the way a paused survey was resumed.
	 */
	public static final int EVENT_CONTINUE_PAUSED_SURVEY_EXPLICITLY = 701;
	public static final int EVENT_CONTINUE_PAUSED_SURVEY_ON_APP_START = 702;
	public static final int EVENT_CONTINUE_PAUSED_SURVEY_ON_START_NEW_SURVEY_FOR_TASK_WITH_FINISH_TYPE_ONE = 703;
	
	/**
	 * Resolved once during class initialisation from the factory, so the factory must be able to
	 * supply the adaptor before EventLog is first used. Every method here writes at info level
	 * through it.
	 */
	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getSurveyEventLoggingAdapter();

	public static void log(String msg) {
		logger.info(msg);
	}
	
	/**
	 * @param task maybe null
	 */
	public static void logTaskEvent(final IBTask task, final int code) {
		// Fallback text, so a null task still yields a log line instead of a NullPointerException.
		String info = "Invalid task (null)";
		if (task != null) {
			info = taskInfoString(task.getId(), task.getName(), task.getVersion(), task.getQuestionnaire());
		}
		logTaskEvent(info, code);
	}
	/**
	 * Mirrors the IBTask overload but reads the questionnaire name from the transfer object. Both
	 * overloads build the same info format, so log lines match whichever type the caller holds.
	 */
	public static void logTaskEvent(final TaskTransferObject t, final int code) {
		String info = "Invalid task (null)";
		if (t != null) {
			info = taskInfoString(t.getId(), t.getName(), t.getVersion(), t.getQuestionnaireName());
		}
		logTaskEvent(info, code);
	}
	/**
	 * Takes an already formatted description. A code outside 101–105 still logs the description
	 * under "Unknown task event", so the event is not lost.
	 */
	public static void logTaskEvent(final String taskInfoString, final int code) {
		switch (code) {
		case EVENT_NEW_TASK:
			logger.info("Stored a new synchronized task: " + taskInfoString);
			break;
		case EVENT_TASK_UPDATE:
			logger.info("Updated an existing synchronized task: " + taskInfoString);
			break;
		case EVENT_DELETED_TASK_DEFAULT:
			logger.info("Deleted task with ID: " + taskInfoString);
			break;
		case EVENT_DELETED_TASK_ACCORDING_TO_SYNC:
			logger.info("Deleted task after (task-)synchronization: " + taskInfoString);
			break;
		case EVENT_DELETED_TASK_WITH_NO_CORRESPONDING_QUESTIONNAIRE:
			logger.info("Deleted task " + taskInfoString + " because there where no questionnaires anymore, that belong to this task");
			break;
		default:
			logger.info("Unknown task event: " + taskInfoString);
		}
	}
	/**
	 * Example: id "T1", name "Visit", version 3 and questionnaire "Q" give "ID: T1, name: Visit,
	 * version: 3, questionnaire: Q". Null strings are printed as "null".
	 */
	private static String taskInfoString(final String id, final String name, final long version, final String questionnaire) {
		return "ID: " + id + ", name: " + name + ", version: " + version + ", questionnaire: " + questionnaire;
	}
	
	/*
	 * Questionnaire events
	 */
	private static String questionnaireInfoString(final String questionnaire, final int version) {
		// The version is appended only when it is positive, so 0 or -1 leave just the name. For
		// example, ("Survey", 2) gives "Survey v2" and ("Survey", -1) gives "Survey".
		StringBuffer sb = new StringBuffer();
		sb.append(questionnaire);
		if (version > 0) {
			sb.append(" v" + version);
		}
		return sb.toString();
	}
	/**
	 * 
	 * @param questionnaire
	 *            not null
	 * @param version
	 * @param code
	 */
	public static void logQuestionnaireEvent(final String questionnaire, final int version, final int code) {
		// The info is built before the switch so the default branch can include it as well. The
		// deletion codes 300–302 land in that default here.
		String info = questionnaireInfoString(questionnaire, version);
		switch (code) {
		case EVENT_NEW_QUESTIONNAIRE_STANDALONE:
			logger.info("New questionnaire: " + info);
			break;
		case EVENT_NEW_QUESTIONNAIRE_OF_FULL_MANDATOR_SYNC:
			logger.info("New questionnaire for full mandator: " + info);
			break;
		case EVENT_NEW_QUESTIONNAIRE_OF_TASK:
			logger.info("New questionnaire of task: " + info);
			break;
		case EVENT_QUESTIONNAIRE_UPDATE:
			logger.info("Questionnaire update: " + info);
			break;
		default:
			logger.info("Unknown questionnaire event: " + info);
		}
	}
	
	/**
	 * Unversioned overload for deletions. An unknown code is logged with the raw number appended
	 * after " / " to help diagnosis.
	 */
	public static void logQuestionnaireEvent(final String questionnaire, final int code) {
		switch (code) {
			case EVENT_DELETED_QUESTIONNAIRE:
				logger.info("Deleted questionnaire " + questionnaire);
				break;
			case EVENT_DELETED_QUESTIONNAIRE_THAT_DOES_NOT_BELONG_TO_ANY_TASK:
				logger.info("Deleted questionnaire " + questionnaire + " that does not belong to any task anymore");
				break;
			case EVENT_DELETED_QUESTIONNAIRE_THAT_IS_NOT_AVAILABLE_ON_THE_QUESTSERVER:
				logger.info("Deleted questionnaire " + questionnaire + " that is not available on the QuestServer");
				break;	
			default:
				logger.info("Unknown event in regards to questionnaire:" + questionnaire + " / " + code);
		}
	}
	
	/**
	 * 
	 * @param code
	 */
	public static void logUserEvent(final int code) {
		// Only the sync code is recognised; every other code writes nothing.
		if (code == EVENT_SYNC_BY_USER) {
			logger.info("Starting the synchronization ...");
		}
	}
	
	/**
	 * 
	 * @param arg - maybe null
	 * @param code
	 */
	public static void logUserEvent(final String[] arg, final int code) {
		// A null array is rendered as "?" by getArrayItemsSeparatedByComma rather than failing.
		if (code == EVENT_LOAD_QUESTIONNAIRES_BY_USER) {
			logger.info("Starting to load questionnaire(s) (" + getArrayItemsSeparatedByComma(arg) + ") triggered by user...");
		}
	}
	
	public static void logUserEvent(final String arg, final int code) {
		// Delegates with -1, the "no result id" value documented on the three-argument overload.
		logUserEvent(arg, code, -1);
	}
	
	/**
	 * 
	 * @param arg - not null
	 * @param code
	 * @param resultServerId - maybe <code>-1</code>
	 */
	public static void logUserEvent(final String arg, final int code, final int resultServerId) {
		// Only the three delete codes are handled; any other code falls through the switch without
		// a log line.
		switch (code) {
		case EVENT_DELETE_PROJECT_BY_USER:
			logger.info("Starting to delete project of questionnaire '" + arg + "' triggered by user ...");
			break;
		case EVENT_DELETE_PROJECT_RESULTS_BY_USER:
			logger.info("Starting to delete result(s) of project '" + arg + "' triggered by user ...");
			break;
		case EVENT_DELETE_PROJECT_PAUSED_RESULTS_BY_USER:
			logger.info("Starting to delete paused result(s) of questionnaire '" + arg + "' triggered by user ...");
			break;
		}
	}
	
	/**
	 * Names both project and questionnaire but handles only project and result deletion;
	 * paused-result deletion is logged only by the single-name overload.
	 */
	public static void logUserEvent(final String projectName, final String questionnaire, final int code) {
		switch (code) {
		case EVENT_DELETE_PROJECT_BY_USER:
			logger.info("Starting to delete project '" + projectName + "' of questionnaire '" + questionnaire + "' triggered by user ...");
			break;
		case EVENT_DELETE_PROJECT_RESULTS_BY_USER:
			logger.info("Starting to delete result(s) of project '" + projectName + "' with questionnaire '" + questionnaire + "' triggered by user ...");
			break;
		}
	}
	
	/**
	 * Closing line for the "Starting ... ..." messages above. Logging it after the action finishes
	 * lets the two lines bracket the work in the log.
	 */
	public static void logEventDone() {
		logger.info("... DONE!");
	}
	
	public static void logSynchronizedResultsOfQuestionnaire(final String questionnaire, final Hashtable synchronizedResults) {
		// Delegates with version -1, so no " vN" suffix is appended.
		logSynchronizedResultsOfQuestionnaire(questionnaire, -1, synchronizedResults);
	}
	
	/**
	 * 
	 * @param questionnaire - not null
	 * @param version maybe <code>-1</code>
	 * @param synchronizedResults - maybe null
	 */
	public static void logSynchronizedResultsOfQuestionnaire(final String questionnaire, final int version, final Hashtable synchronizedResults) {
		// A null table counts as zero results, so the header line is still written and the id list
		// is skipped.
		int numResults = 0;
		if (synchronizedResults != null) {
			numResults = synchronizedResults.size();
		}
		StringBuffer msg = new StringBuffer();
		msg.append("Synchronized and deleted " + numResults + " result(s) for questionnaire " + questionnaire);
		
		if (version > 0) {
			msg.append(" v" + version);
		}
		
		// The table is read only when numResults is positive, which also guarantees
		// synchronizedResults is non-null from here on.
		if (numResults > 0) {
			msg.append(": (");
			
			Enumeration en = synchronizedResults.keys();
			while (en.hasMoreElements()) {
				// Keys must be Long server result ids and values must be SyncLog instances, or the
				// casts throw ClassCastException. Ids come out in Hashtable enumeration order, not
				// sorted.
				Long serverResultId = (Long) en.nextElement();
				SyncLog syncLog = (SyncLog)synchronizedResults.get(serverResultId);
				msg.append(serverResultId.longValue());
				
				// Media counts are appended only for results that had media. For example, result
				// 42 with 2 of 3 media synced renders "42/2/3", and a result without media renders
				// "42".
				if (syncLog.totalMediaResponseCount > 0){
					msg.append("/");
					msg.append(syncLog.syncedMediaResponseCount);
					msg.append("/");
					msg.append(syncLog.totalMediaResponseCount);
				}
				
				// The separator goes only between entries, so two results give "(42/2/3, 43)".
				if (en.hasMoreElements()) {
					msg.append(", ");
				}
			}
			
			msg.append(")");
		}
		logger.info(msg.toString());
	}
	
	/**
	 * log the remaining media responses including the number of synced ones.
	 * these do not belong to any particular results, since they might be attached to
	 * results that were synced earlier.
	 * 
	 * use logSynchronizedRemainingMediaFilesOfQuestionnaire(String, int) to log this within the synchronization 
	 * of a particular questionnaire.
	 * @param syncedRemainingMediaResponses
	 */
	public static void logSynchronizedRemainingMediaResponseFiles(final int syncedRemainingMediaResponses) {
		// A null name makes the target method leave out the " of questionnaire" suffix.
		logSynchronizedRemainingMediaFilesOfQuestionnaire(null, syncedRemainingMediaResponses);
	}
	
	/**
	 * log the remaining media responses including the number of synced ones.
	 * these do not belong to any particular results, since they might be attached to
	 * results that were synced earlier.
	 * @param questionnaireName
	 * @param syncedRemainingMediaResponses
	 */
	public static void logSynchronizedRemainingMediaFilesOfQuestionnaire(final String questionnaireName, final int syncedRemainingMediaResponses) {
		// Zero or negative counts log nothing, so callers may call this unconditionally after
		// every sync.
		if (syncedRemainingMediaResponses > 0){
			String q = questionnaireName != null ? " of questionnaire: " + questionnaireName : "";
			logger.info("Synchronized " + syncedRemainingMediaResponses + " remaining media file(s)" + q);
		}
	}
	
	/**
	 * logs the number of results of a questionnaire whose status was updated.
	 * @param updatedResultsCount
	 * @param questionnaire
	 */
	public static void logResultStatusUpdate(final int updatedResultsCount, final String questionnaire) {
		// Same rule: a count of zero or less is suppressed.
		if (updatedResultsCount > 0) {
			logger.info("Updated the status of " + updatedResultsCount + " result(s) after reviewing the results of questionnaire: " + questionnaire);
		}
	}

	public static void logSynchronizedRejectedTasks(final String[] rejectedTaskIds) {
		// The array must be non-null because its length is read before the helper's null handling.
		// An empty array logs "Synchronized 0 rejected task(s) ()".
		logger.info("Synchronized " + rejectedTaskIds.length + " rejected task(s) (" + getArrayItemsSeparatedByComma(rejectedTaskIds) + ")");
	}

	public static void logSynchronizedCanceledTasks(final String[] canceledTaskIds) {
		// Same non-null precondition as above; the canceled, finished and expired variants differ
		// only in wording.
		logger.info("Synced " + canceledTaskIds.length + " canceled task(s) (" + getArrayItemsSeparatedByComma(canceledTaskIds) + ")");
	}

	public static void logSynchronizedFinishedTasks(final String[] taskIds) {
		logger.info("Synced " + taskIds.length + " finished task(s) (" + getArrayItemsSeparatedByComma(taskIds) + ")");
	}

	public static void logSynchronizedExpiredTasks(final String[] taskIds) {
		logger.info("Synced " + taskIds.length + " expired task(s) (" + getArrayItemsSeparatedByComma(taskIds) + ")");
	}

	public static void logResultsEvent(final String project, final int numResults, final int code) {
		switch (code) {
		// A deletion of zero results is not logged, while a training-result deletion is logged
		// whatever numResults is.
		case EVENT_DELETED_RESULTS:
			if (numResults > 0) {
				logger.info("Deleted " + numResults + " result(s) of questionnaire: " + project);
			}
			break;
		case EVENT_DELETED_TRAINING_RESULT:
			logger.info("Deleting a training result of project: " + project);
			break;
		}
	}
	
	/**
	 * 
	 * @param projectName
	 * @param numRides
	 *            maybe -1 meaning that number is irrelevant
	 * @param code
	 */
	public static void logTrafficRideDataEvent(final String projectName, final int numRides, final int code) {
		// Both branches require numRides > 0, so the documented -1 ("irrelevant") and 0 both
		// suppress the line.
		switch (code) {
		case EVENT_SYNCHRONIZED_RIDES:
			if (numRides > 0) {
				logger.info("Synchronized " + numRides + " ride(s) of questionnaire: " + projectName);
			}
			break;
		case EVENT_DELETED_RIDES:
			if (numRides > 0) {
				logger.info("Deleted " + numRides + " count data set(s) of ride (" + projectName + ")...");
			}
			break;
		}
	}
	
	/**
	 * Unrecognised codes log nothing; the task id and result id are printed exactly as passed.
	 */
	public static void logContinueSurvey(final int code, final String taskId, final int resultServerId) {
		switch (code) {
		case EVENT_CONTINUE_PAUSED_SURVEY_EXPLICITLY:
			logger.info("Resuming survey [result-ID: " + resultServerId + "] for task [" + taskId + "] explicitly (via task-details).");
			break;
		case EVENT_CONTINUE_PAUSED_SURVEY_ON_APP_START:
			logger.info("Resuming a survey [result-ID: " + resultServerId + "] on app-start for the task [" + taskId + "].");
			break;
		case EVENT_CONTINUE_PAUSED_SURVEY_ON_START_NEW_SURVEY_FOR_TASK_WITH_FINISH_TYPE_ONE:
			logger.info("Resuming survey [result-ID: " + resultServerId + "] when actually wanting to start a new survey for the task [" + taskId + "] with finish-type 1.");
			break;
		}
	}
	
	public static void logConfig(final Map<String, String> config) {
		// A null or empty configuration skips logging entirely.
		if (config == null || config.size() == 0) {
			return;
		}
		// Works on a new HashMap so the masking below leaves the caller's map untouched. The
		// values of the gateway user and password keys are replaced by "***" only when those keys
		// are present.
		Map<String, String> logConfig = new HashMap<String, String>();
		logConfig.putAll(config);
		if (config.containsKey(MQuestConfigurationKeys.GATEWAY_PASSWORD)) {
			logConfig.put(MQuestConfigurationKeys.GATEWAY_PASSWORD, "***");
		}
		if (config.containsKey(MQuestConfigurationKeys.GATEWAY_USER)) {
			logConfig.put(MQuestConfigurationKeys.GATEWAY_USER, "***");
		}
		String logString = StringUtil.join(logConfig, ";", "=");
		logger.info("Reinitializing mQuest with configuration: " + logString);
	}

	public static void resetSurveyNotesInput() {
		logger.info("Reset survey notes input triggered by user!");
	}
	
	/**
	 * A null array gives "?", an empty array gives "", and otherwise items are joined with ", "
	 * (null elements print as "null"). For example, {"a","b","c"} gives "a, b, c".
	 */
	private static final String getArrayItemsSeparatedByComma(final String[] items) {
		StringBuffer message = new StringBuffer();
		
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				String s = items[i];
				message.append(s);
				if (i < items.length-1) {
					message.append(", ");
				}
			}
		} else {
			message.append("?");
		}
		return message.toString();
	}
	
	/**
	 * Mutable per-result counters filled during synchronisation and read by
	 * logSynchronizedResultsOfQuestionnaire. Both counts start at 0, so a SyncLog whose total is
	 * never set prints only its id.
	 */
	public static class SyncLog {
		public long serverSideResultId;
		public int totalMediaResponseCount = 0;
		public int syncedMediaResponseCount = 0;
		
		public SyncLog(long serverSideResultId){
			this.serverSideResultId = serverSideResultId;
		}

		public void setTotalMediaResponseCount(int totalResponseCount){
			this.totalMediaResponseCount = totalResponseCount;
		}
		
		/**
		 * Adds one for each synced media response; nothing here compares it with the total.
		 */
		public void increasedSyncedMediaResponseCount(){
			this.syncedMediaResponseCount++;
		}
		
	}
}
