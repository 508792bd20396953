/*
 * Business logic for survey tasks: it loads tasks in the application language from the task DAO
 * and moves them between numeric status codes. It decides visibility and startability from each
 * task's availability mode, timeframe and geo fence, and schedules start and end alarms through
 * the alarm adapter. Timeframe checks run through isTimeframeConfigured and the now-before-end and
 * now-after-start helpers, which shift the current time for tasks flagged as local time.
 * ResultsInformationBL supplies result counts, which decide whether a multi-result task becomes
 * finished and which paused result a single-result task resumes. It also builds transfer objects
 * for ad-hoc tasks with localized short descriptions.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.tasks.TaskAvailability;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * The Class MQuestTaskBL.
 */
public class MQuestTaskBL implements IMQuestTaskBL
{
	/**
	 * Regular expression matching a single dot, hyphen, space or slash; each match is replaced by
	 * the underscore below.
	 */
	private static final String ESCAPE_TASK_ID = "(\\.)|(-)|( )|(/)";
	private static final String ESCAPE_TASK_ID_CHAR = "_";

	private IQuestionnaireDAO questionnaireDAO;
	private ITaskDAO taskDAO;
	private IResultsDAO resultsDAO;
	private IMQuestPropertiesDAO propertiesDAO;
	private IAlarmAdapter alarmAdapter;

	/**
	 * Instantiates and initializes a new m quest task business logic.
	 * 
	 * @param questionnaireDAO
	 *            the questionnaire dao
	 * @param taskDAO
	 *            the task dao
	 * @param surveyDAO
	 *            the survey dao
	 * @param mQuestPropertiesDAO
	 *            the m quest properties dao
	 */
	public MQuestTaskBL(IQuestionnaireDAO questionnaireDAO, ITaskDAO taskDAO,
			IResultsDAO surveyDAO, IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		// Takes the alarm adapter from the factory singleton; a null adapter makes
		// initializeOrUpdateTaskAlarms return without scheduling anything.
		this(questionnaireDAO, taskDAO, surveyDAO, mQuestPropertiesDAO,
				AbstractQuestioningBaseFactory.getInstance().getAlarmAdapter());
	}

	public MQuestTaskBL(IQuestionnaireDAO questionnaireDAO, ITaskDAO taskDAO,
			IResultsDAO resultsDAO, IMQuestPropertiesDAO mQuestPropertiesDAO,
			IAlarmAdapter alarmAdapter)
	{
		this.questionnaireDAO = questionnaireDAO;
		this.taskDAO = taskDAO;
		this.resultsDAO = resultsDAO;
		this.propertiesDAO = mQuestPropertiesDAO;
		this.alarmAdapter = alarmAdapter;
	}

	public static String replaced_taskId(String taskId)
	{
		// Null yields an empty string; otherwise every dot, hyphen, space and slash becomes an
		// underscore, e.g. "q1/12 a.b" becomes "q1_12_a_b".
		return taskId != null ? taskId.replaceAll(ESCAPE_TASK_ID,
				ESCAPE_TASK_ID_CHAR) : "";
	}

	/**
	 * Load tasks.
	 * 
	 * @return the iB task[]
	 */
	public IBTask[] loadTasks()
	{
		return taskDAO.loadAllTasks(getApplicationLanguage());
	}

	/**
	 * Reject task.
	 * 
	 * @param taskId
	 *            the task id
	 */
	public void rejectTask(String taskId)
	{
		IBTask task = taskDAO.getTaskById(taskId, getApplicationLanguage());
		// Rejection only applies to an existing task that allows reject/abort and writes status 3;
		// unknown ids and tasks without that permission are silently ignored.
		if (task != null && task.isRejectAbortEnabled())
		{
			taskDAO.updateTaskStatus(taskId, 3);
		}
	}

	/**
	 * Abort task.
	 * 
	 * @param taskId
	 *            the task id
	 */
	public void abortTask(String taskId)
	{
		IBTask task = taskDAO.getTaskById(taskId, getApplicationLanguage());
		// Same guard as rejectTask, but writes status 4.
		if (task != null && task.isRejectAbortEnabled())
		{
			taskDAO.updateTaskStatus(taskId, 4);
		}
	}

	public IBTask loadTaskById(String id)
	{
		return taskDAO.getTaskById(id, getApplicationLanguage());
	}

	/**
	 * Update task status to paused or in progress when task has a timeframe.
	 * 
	 * @param task
	 *            The task to adjust the status where necessary.
	 * @return true when the status was updated in DB.
	 */
	public boolean updateTaskStatusConsideringTimeframe(IBTask task)
	{
		if (task == null)
		{
			return false;
		}

		if (!this.isTimeframeConfigured(task))
		{
			return false;
		}

		long now = Calendar.getInstance().getTimeInMillis();
		long start = task.getStartTimestamp();
		long end = task.getEndTimestamp();

		// A paused task (status 6) is resumed to status 1 only strictly inside the start and end,
		// e.g. start 100, end 200, now 150. Any other status is paused once a positive end lies in
		// the past. A zero or negative end never pauses, and a start of 0 still satisfies start <
		// now.
		if (task.getStatus() == 6)
		{
			// Re-en-/activate paused task if now it's between start and end.
			if (start < now && now < end)
			{
				taskDAO.updateTaskStatus(task.getId(), 1);
				return true;
			}
		}
		else
		{
			// Pause running task if now it's after end.
			if (0 < end && end < now)
			{
				taskDAO.updateTaskStatus(task.getId(), 6);
				return true;
			}
		}

		return false;
	}

	/**
	 * Test if enough results for a multi results task were synchronized.
	 */
	public void updateTaskStatus(String taskId)
	{
		if (taskId == null)
			return;

		IBTask task = taskDAO.getTaskById(taskId, getApplicationLanguage());
		if (task == null)
			return;

		// Runs the timeframe update first, so pausing or resuming happens before the result-count
		// check below.
		updateTaskStatusConsideringTimeframe(task);

		// A positive finish type is the required number of completed or to-review results. E.g.
		// finish type 3 with 3 such results sets status 5, while 2 results move a task in status 5
		// back to 1. Zero or negative finish types skip the count entirely.
		if (task.getFinishType() > 0)
		{
			// The task has a fixed number of results.
			if (new ResultsInformationBL(resultsDAO, taskId, null)
					.getCompletedAndToReviewResultCountOfTask() >= task
					.getFinishType())
			{
				taskDAO.updateTaskStatus(taskId, 5);
			}
			else
			{
				// A finished task without enough results goes back to in progress.
				if (task.getStatus() == 5)
				{
					taskDAO.updateTaskStatus(taskId, 1);
				}
			}
		}
	}

	public void setTaskInProgress(String taskId)
	{
		taskDAO.updateTaskStatus(taskId, 1);
	}

	private String getApplicationLanguage()
	{
		return propertiesDAO.getApplicationLanguage();
	}

	public TaskTransferObject generateDummyTask(String questionnaire)
	{
		// Appends the current epoch milliseconds so repeated calls for one questionnaire give
		// distinct ids, e.g. "q1/12345".
		String taskId = questionnaire + "/" + System.currentTimeMillis();
		return generateTask(taskId, questionnaire);
	}

	public TaskTransferObject generateTask(String taskId, String questionnaire)
	{
		TaskTransferObject task = new TaskTransferObject();
		task.setId(taskId);
		task.setQuestionnaireName(questionnaire);
		task.setName(questionnaire);
		// The -1 timestamps and finish type keep the task out of the timeframe and finish-count
		// checks, which look for positive values.
		task.setDueTimestamp(-1);
		task.setStartTimestamp(-1);
		task.setEndTimestamp(-1);
		task.setFinishType(-1);
		task.setParameter(new Hashtable<String, String>());
		task.setDetailDescription(new Hashtable<String, String>());
		Hashtable<String, String> shortDescription = new Hashtable<String, String>();

		// One short description entry is built for each space-separated language in the configured
		// application languages.
		String[] languages = StringUtil.splitString(
				MQuestConfiguration.appLanguages, " ");
		// The questionnaire is loaded so that its keep-canceled flag can choose between the kept
		// and deleted wording of the canceled-results label.
		IBQuestionnaire questionnaireObject = questionnaireDAO
				.getQuestionnaire(questionnaire, null);
		new ElementPropertiesReader(questionnaireObject.getElementproperties());

		for (int i = 0; i < languages.length; i++)
		{
			String language = languages[i];
			String pausedSurveysLabel = I18NTexts.getI18NText(
					"PAUSED_SURVEYS_COUNT_LABEL", language);
			String surveysLabel = I18NTexts.getI18NText("SURVEY_COUNT_LABEL",
					language);
			// Each label is followed by a %...% count placeholder, and the lines are joined with
			// newlines into one description per language.
			String cancelledSurveysLabel = (questionnaireObject
					.isKeepCanceledResult() ? I18NTexts.getI18NText(
					"RESULT_STATUS_COUNT_CANCELED_KEPT", language) : I18NTexts
					.getI18NText("RESULT_STATUS_COUNT_CANCELED_DELETED",
							language))
					+ " %canceled_result_count%";
			surveysLabel += " %finished_result_count%";

			String shortDescriptionString;
			// When the environment is not 10, the paused-results line sits between the finished
			// and canceled lines; in environment 10 only the finished and canceled lines appear.
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 10)
			{
				pausedSurveysLabel += " %paused_result_count%";
				shortDescriptionString = surveysLabel + "\n"
						+ pausedSurveysLabel + "\n"
						+ cancelledSurveysLabel;
			}
			else
				shortDescriptionString = surveysLabel + "\n" + cancelledSurveysLabel;

			shortDescription.put(language, shortDescriptionString);

		}
		task.setShortDescription(shortDescription);

		return task;
	}

	public IBTask[] getVisibleTasks(IBTask[] tasks)
	{
		// Null input returns null rather than an empty array; an empty input returns an empty
		// array.
		List<IBTask> vTasks = null;
		if (tasks != null)
		{
			vTasks = new ArrayList<IBTask>();
			for (IBTask task : tasks)
			{
				ResultsInformationBL resultsInformationBL = new ResultsInformationBL(
						task.getId(), task.getQuestionnaire());
				// A task hidden by its availability still stays in the list while it has results
				// that are not yet synchronized.
				if (isTaskVisible(task)
						|| resultsInformationBL.hasNotSynchronizedResultsOfTask())
				{
					vTasks.add(task);
				}
			}
		}
		return (vTasks != null) ? (IBTask[]) vTasks
				.toArray(new IBTask[0]) : null;
	}

	public boolean isTaskVisible(IBTask task)
	{
		// Only the two visible-in modes restrict visibility; every other availability is visible.
		switch (task.getTaskAvailability())
		{
		case VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME:
			return isInTimeFrame(task);
		case VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE:
			return isOrWasInGeoFence(task);
		default:
			return true;
		}
	}

	public boolean isTaskStartable(IBTask task, boolean geoFenceActivated)
	{
		// Status is checked first. Then a configured geo fence decides alone; otherwise a
		// configured timeframe decides; otherwise the task is startable.
		if (!isTaskStartableByTaskStatus(task, geoFenceActivated))
			return false;

		if (isGeoFenceConfigured(task))
			return isOrWasInGeoFence(task);

		if (isTimeframeConfigured(task))
			return isInTimeFrame(task);

		return true;
	}

	public boolean isTaskStartableByTaskStatus(IBTask task,
			boolean geoFenceActivated)
	{
		// Startable only when the geoFenceActivated flag is true and the status is none of 3, 4,
		// 5, 6 or 7. E.g. status 1 with the flag true passes, but the same status with the flag
		// false does not.
		return task.getStatus() != 5
				&& task.getStatus() != 4
				&& task.getStatus() != 3
				&& geoFenceActivated
				&& task.getStatus() != 6
				&& task.getStatus() != 7;
	}

	public boolean isGeoFenceConfigured(IBTask task)
	{
		switch (task.getTaskAvailability())
		{
		case VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE:
		case ALWAYS_VISIBLE_STARTABLE_IN_GEO_FENCE:
			return true;
		default:
			return false;
		}
	}

	public boolean isTimeframeConfigured(IBTask task)
	{
		switch (task.getTaskAvailability())
		{
		case VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME:
		case ALWAYS_VISIBLE_STARTABLE_IN_TIMEFRAME:
			// A timeframe mode with both timestamps zero or negative counts as unconfigured, so
			// such tasks bypass every timeframe check in this class.
			return task.getStartTimestamp() > 0 || task.getEndTimestamp() > 0;
		default:
			return false;
		}
	}

	public boolean isInTimeFrame(IBTask task)
	{
		// Both bounds are optional: a start or end of zero or less counts as satisfied, so a task
		// with only an end stays in its frame until that end.
		return isNowBeforeEndTimestamp(task) && isNowAfterStartTimestamp(task);
	}

	private boolean isNowBeforeEndTimestamp(IBTask task)
	{
		Calendar now = Calendar.getInstance();
		// For local-time tasks the current instant is passed with the device time zone ID and the
		// UTC ID to the adaptor's convertTimestampSameLocal, and the result replaces now before
		// comparing.
		if (task.isLocalTime())
			now.setTimeInMillis(AbstractQuestioningBaseFactory.getInstance()
					.getQuestioningEnvAdaptor().convertTimestampSameLocal(
							now.getTimeInMillis(),
							now.getTimeZone().getID(),
							TimeZone.getTimeZone("UTC").getID()));

		boolean isNowBeforeEndTimestamp = true;
		if (task.getEndTimestamp() > 0)
		{
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(task.getEndTimestamp());
			// Strictly before: at exactly the end instant the task is already outside its frame.
			isNowBeforeEndTimestamp = now.before(endCal);
		}
		return isNowBeforeEndTimestamp;
	}

	private boolean isNowAfterStartTimestamp(IBTask task)
	{
		Calendar now = Calendar.getInstance();
		if (task.isLocalTime())
			now.setTimeInMillis(AbstractQuestioningBaseFactory.getInstance()
					.getQuestioningEnvAdaptor().convertTimestampSameLocal(
							now.getTimeInMillis(),
							now.getTimeZone().getID(),
							TimeZone.getTimeZone("UTC").getID()));

		boolean isNowAfterStartTimestamp = true;
		if (task.getStartTimestamp() > 0)
		{
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(task.getStartTimestamp());
			// Strictly after: at exactly the start instant the task is not yet inside its frame.
			isNowAfterStartTimestamp = now.after(startCal);
		}
		return isNowAfterStartTimestamp;
	}

	private boolean isNowBeforeStartTimestamp(IBTask task)
	{
		// Unlike the two helpers above, a missing start gives false here, and no local-time shift
		// is applied.
		if (task.getStartTimestamp() <= 0)
			return false;

		Calendar startCal = Calendar.getInstance();
		startCal.setTimeInMillis(task.getStartTimestamp());
		return Calendar.getInstance().before(startCal);
	}

	public void initializeOrUpdateTaskAlarms()
	{
		if (alarmAdapter == null) // no alarm support available
			return;

		IBTask[] taskArray = taskDAO.loadAllTasks(getApplicationLanguage(),
				new String[] { "start_timestamp" });
		if (taskArray == null || taskArray.length == 0)
			return;

		// Limit the number of scheduled alarms depending on the environment.
		int environment = AbstractQuestioningBaseFactory.getInstance()
				.getEnvironment();
		boolean isDataSetBC = environment == 10;
		boolean isAndroidStock = environment == 7;
		// The alarm cap is 500 in environment 7, 64 in environment 10, and otherwise effectively
		// unlimited.
		int TIMESTAMP_ALARMS_MAX_COUNT = isAndroidStock ? 500 : (isDataSetBC ? 64 : Integer.MAX_VALUE);
		int installedAlarmsCount = 0;

		for (IBTask task : taskArray)
		{
			if (!isTimeframeConfigured(task))
				continue;

			long startTimestamp = task.getStartTimestamp();
			long endTimestamp = task.getEndTimestamp();

			Calendar now = Calendar.getInstance();
			if (task.isLocalTime())
				now.setTimeInMillis(AbstractQuestioningBaseFactory.getInstance()
						.getQuestioningEnvAdaptor().convertTimestampSameLocal(
								now.getTimeInMillis(), now.getTimeZone().getID(),
								TimeZone.getTimeZone("UTC").getID()));
			long nowTimestamp = now.getTimeInMillis();
			// A start alarm is set only for a nonzero start still in the future, at start + 1 ms.
			// The optional notification is set at start + 2 ms, one millisecond after the start
			// event.
			if (startTimestamp != 0 && nowTimestamp < startTimestamp)
			{
				alarmAdapter.scheduleAlarm("de.dalvorio.mQuestSurvey.TASK_START_EVENT",
						startTimestamp + 1, task.getId());
				// In environment 7 every scheduled alarm counts toward the cap; elsewhere only
				// notifications count. E.g. with cap 64 in environment 10, start and end events
				// never raise the count, so only the 64th notification stops the loop.
				if (isAndroidStock)
					installedAlarmsCount++;
				// Reaching the cap breaks out of the whole task loop, so the remaining tasks get
				// no alarms at all, including this task's end alarm.
				if (installedAlarmsCount >= TIMESTAMP_ALARMS_MAX_COUNT)
					break;

				if (task.isNotifyAtTaskStart()) {
					alarmAdapter.scheduleAlarm("de.dalvorio.mQuestSurvey.TASK_LOCAL_NOTIFICATION",
							startTimestamp + 2, task.getId());
					installedAlarmsCount++;
					if (installedAlarmsCount >= TIMESTAMP_ALARMS_MAX_COUNT)
						break;
				}
			}

			// The end alarm is set at the end timestamp itself, whether or not a start alarm was
			// scheduled for this task.
			if (endTimestamp != 0 && nowTimestamp < endTimestamp)
			{
				alarmAdapter.scheduleAlarm("de.dalvorio.mQuestSurvey.TASK_END_EVENT", endTimestamp,
						task.getId());
				if (isAndroidStock)
					installedAlarmsCount++;
				if (installedAlarmsCount >= TIMESTAMP_ALARMS_MAX_COUNT)
					break;
			}
		}
	}

	public String getTaskStatusInfo(IBTask task, boolean geoFenceActivated)
	{
		boolean isStartable = isTaskStartableByTaskStatus(task, geoFenceActivated);
		boolean isTaskPaused = task.getStatus() == 6;
		// Messages are produced only for status-startable or paused tasks. The checks run in order
		// end exceeded, start not reached, geo fence not entered, and the first match wins; null
		// means no message.
		if (isStartable || isTaskPaused)
		{
			if (isTimeframeConfigured(task) && !isNowBeforeEndTimestamp(task))
			{
				String endDate = getShortDateString(task.getEndTimestamp(),
						task.isLocalTime());
				return I18NTexts.getI18NText("TASK_END_TIME_EXCEEDED") + " "
						+ endDate;
			}
			else if (isTimeframeConfigured(task)
					&& !isNowAfterStartTimestamp(task))
			{
				String startDate = getShortDateString(task.getStartTimestamp(),
						task.isLocalTime());
				return I18NTexts.getI18NText("TASK_START_TIME_NOT_REACHED")
						+ " " + startDate;
			}
			else if (isGeoFenceConfigured(task) && !isOrWasInGeoFence(task))
			{
				return I18NTexts
						.getI18NText("TASK_GEO_FENCE_NOT_ENTERED");
			}
		}

		return null;
	}

	/**
	 * Checks whether hidden tasks may become visible later.
	 * 
	 * @return true if a timeframe task has not started yet or a geo fence task
	 *         is outside of its geo fence
	 */
	public boolean tasksMayAppearSoon(IBTask[] tasks)
	{
		// Null input means no task may appear. Otherwise only the two visible-in modes are
		// examined, and a single future-start or outside-fence task suffices.
		if (tasks == null)
			return false;

		boolean timeframeTasksInFuture = false;
		boolean geofenceTasksOutOfGeofence = false;
		for (IBTask task : tasks)
		{
			if (task.getTaskAvailability() == TaskAvailability.VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME)
			{
				timeframeTasksInFuture |= isNowBeforeStartTimestamp(task);
			}

			if (task.getTaskAvailability() == TaskAvailability.VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE)
			{
				geofenceTasksOutOfGeofence |= !isOrWasInGeoFence(task);
			}
		}

		return timeframeTasksInFuture || geofenceTasksOutOfGeofence;
	}

	private String getShortDateString(long time, boolean isLocalTime)
	{
		// Formats through the environment adaptor in the current application language, passing on
		// the task's local-time flag.
		String language = propertiesDAO.getApplicationLanguage();

		return AbstractQuestioningBaseFactory.getInstance()
				.getQuestioningEnvAdaptor()
				.printTaskTime(time, language, isLocalTime);
	}

	public boolean isOrWasInGeoFence(IBTask task)
	{
		// Returns false for every task, so geo-fenced tasks are never startable, and
		// visible-in-geo-fence tasks are shown only while they have unsynchronized results.
		return false;
	}

	public int getPausedDataSetForSingleDataSetTask(IBTask task)
	{
		// Only tasks with finish type 1 can resume a paused result; any other finish type, or an
		// empty or null paused list, yields -1.
		long finishType = task.getFinishType();
		if (finishType != 1)
		{
			return -1;
		}

		ResultsInformationBL resultsInformation = new ResultsInformationBL(
				task.getId(), null);
		int[] pausedTasks = resultsInformation.getPausedTaskResultIdList();
		if (pausedTasks != null && pausedTasks.length > 0)
		{
			// Takes the first id in the paused result list returned for the task.
			return pausedTasks[0];
		}

		return -1;
	}

	@Override
	public IBChapterPreset getPresetByParam(final String chapterId,
			final String paramName, final String paramValue,
			final Survey surveyToShow)
	{
		// Returns the first preset of the chapter whose named parameter equals paramValue.
		// paramValue must not be null, since equals is called on it. A survey without a task, a
		// task without presets or an unknown chapter gives null.
		IBTask ibTask = surveyToShow.getTask();
		if (ibTask == null)
		{
			return null;
		}
		Hashtable<String, List<IBChapterPreset>> chapterPresets = ibTask
				.getChapterPresets();
		if (chapterPresets != null && !chapterPresets.isEmpty()
				&& chapterPresets.containsKey(chapterId))
		{
			for (IBChapterPreset preset : chapterPresets.get(chapterId))
			{
				if (paramValue.equals(preset.getParameters().get(paramName)))
				{
					return preset;
				}
			}
		}
		return null;
	}
}
