/*
 * Collects, during one sync, what was uploaded, added, updated, removed or failed per task, then
 * writes it to a SyncLog as typed entries. Callers record events through the add methods, call
 * buildSyncLog, and then cleanSyncLogBuilder, because the collected state otherwise carries over
 * into the next run. Counters live in three Hashtables that map a task id to a
 * SyncedTaskInformation, which holds a display name and a count. Each entry's text is a list of "●
 * name label" lines joined by newlines, and sections with nothing to report produce no entry.
 */
package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SyncLogBuilder implements IMQuestClientSyncTypes{

	/**
	 * Both DAOs are fetched from the factory singleton when the builder is constructed, so the
	 * factory must already be set up at that point.
	 */
	private IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
	private ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

	/**
	 * Maps a task id to a SyncedTaskInformation. These tables are filled only through
	 * incrementHashtableValue.
	 */
	private Hashtable syncedTaskResults = new Hashtable();
	private Hashtable syncedMediaData = new Hashtable();
	private Hashtable syncedRides = new Hashtable();
	/**
	 * Sets, so recording the same task id twice still yields a single line.
	 */
	private Set newTaskIds = new HashSet();
	private Set updatedTaskIds = new HashSet();

	private Set attachmentUpdates = new HashSet();
	/**
	 * Holds task names rather than ids; they are printed as they are, with no DAO lookup.
	 */
	private Set deletedTaskNames = new HashSet();
	/**
	 * One message per task id; a later addError for the same id replaces the earlier message. A
	 * non-empty map also makes buildSyncLog call applySyncType.
	 */
	private Map<String, String> errors = new HashMap();

	public void addSyncedResultForTask(String taskId) {
		incrementHashtableValue(syncedTaskResults, taskId, 1);
	}

	public void addSyncedMediaFilesForTask(String taskId, int count) {
		incrementHashtableValue(syncedMediaData, taskId, count);
	}

	/**
	 * Adds one ride to every task of the questionnaire. For a questionnaire with three tasks, each
	 * of the three counters goes up by 1. A null task array changes nothing.
	 */
	public void addSyncedRideForQuestionnaire(String qId) {
		IBTask[] synchronizedTasks = taskDAO.loadTaskForQuestionnaire(qId, null);
		if (null != synchronizedTasks) {
			for (int i = 0; i < synchronizedTasks.length; i++) {
				incrementHashtableValue(syncedRides, synchronizedTasks[i].getId(), 1);
			}
		}
	}

	/**
	 * Every element must be a File. The owning task is looked up by the file name with its
	 * extension removed. If no task id is found, the file is skipped, because
	 * incrementHashtableValue ignores a null id.
	 */
	public void addSyncedMediaFiles(Vector mediaFiles) {
		for (int i = 0; i < mediaFiles.size(); i++) {
			File file = (File) mediaFiles.elementAt(i);
			String mFn = file.getName();
			String mFnWithoutExt = MediaType.getFileNameWithoutExtension(mFn);
			String taskId = taskDAO.loadTaskIdForMediaFile(mFnWithoutExt);
			incrementHashtableValue(syncedMediaData, taskId, 1);
		}
	}
	/**
	 * Marks every task of the questionnaire as updated. Ids already added through addUpdatedTask
	 * merge with these in the set.
	 */
	public void addUpdatedQuestionnaire(String qId) {
		IBTask[] ts = taskDAO.loadTaskForQuestionnaire(qId, null);
		if (null != ts) {
			for (int i = 0; i < ts.length; i++) {
				updatedTaskIds.add(ts[i].getId());
			}
		}
	}
	public void addUpdatedTaskAttachments(String taskId) {
		attachmentUpdates.add(taskId);
	}

	public void addUpdatedQuestionnaireAttachments(String qId) {
		IBTask[] ts = taskDAO.loadTaskForQuestionnaire(qId, null);
		if (null != ts) {
			for (int i = 0; i < ts.length; i++) {
				attachmentUpdates.add(ts[i].getId());
			}
		}
	}

	public void addUpdatedTask(String taskId) {
		updatedTaskIds.add(taskId);
	}

	public void addNewTask(String taskId) {
		newTaskIds.add(taskId);
	}

	public void addDeletedTaskName(String taskName) {
		deletedTaskNames.add(taskName);
	}

	public void addError(String taskId, String error) {
		errors.put(taskId, error);
	}

	/**
	 * On the first hit for an id, the task name is looked up once, with the id used when no task
	 * is found, and a counter is created at 0. Example: addSyncedMediaFilesForTask("t1", 3) and
	 * then ("t1", 2) give a count of 5, with a single DAO lookup.
	 */
	private void incrementHashtableValue(Hashtable t, String taskId, int by) {
		if (taskId != null) {
			SyncedTaskInformation numberOfSyncedItems =
				(SyncedTaskInformation) t.get(taskId);
			if (numberOfSyncedItems == null) {
				IBTask task = taskDAO.getTaskById(taskId, null);
				String taskName = (task == null ? taskId : task.getName());
				numberOfSyncedItems = new SyncedTaskInformation(taskName, 0);
				t.put(taskId, numberOfSyncedItems);
			}
			numberOfSyncedItems.setCount((by + numberOfSyncedItems.getCount()));
		}
	}

	private void addSyncLogForSyncedTaskResults(SyncLog syncLog) {
		SyncLogEntry entry = createSyncLogForDataRecords(SYNC_LOG_ENTRY_TYPE_RESULTS_UPLOADED, syncedTaskResults);
		if (null != entry) {
			syncLog.addSyncLogEntry(entry);
		}
	}

	private void addSyncLogForSyncedMediaData(SyncLog syncLog) {
		SyncLogEntry entry = createSyncLogForDataRecords(SYNC_LOG_ENTRY_TYPE_SYNCED_MEDIA, syncedMediaData);
		if (null != entry) {
			syncLog.addSyncLogEntry(entry);
		}
	}

	private void addSyncLogForSyncedRides(SyncLog syncLog) {
		SyncLogEntry entry = createSyncLogForDataRecords(SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED, syncedRides);
		if (null != entry) {
			syncLog.addSyncLogEntry(entry);
		}
	}

	private void addSyncLogForProjects(SyncLog syncLog) {
		SyncLogEntry entry = createSyncLogForProjects();
		if (null != entry) {
			syncLog.addSyncLogEntry(entry);
		}
	}

	private void addSyncLogForErrors(SyncLog syncLog) {
		SyncLogEntry entry = createSyncLogForErrors();
		if (null != entry) {
			syncLog.addSyncLogEntry(entry);
		}
	}
	
	/**
	 * The order of these calls sets the order of entries in the SyncLog: results, media, projects,
	 * errors, rides. The collected state is kept; clearing it is left to cleanSyncLogBuilder.
	 */
	public void buildSyncLog(SyncLog syncLog) {

		addSyncLogForSyncedTaskResults(syncLog);
		addSyncLogForSyncedMediaData(syncLog);
		addSyncLogForProjects(syncLog);
		addSyncLogForErrors(syncLog);
		addSyncLogForSyncedRides(syncLog);
		
		//Adjust SyncLog Type if due to some error not all data is synced
		if (!errors.isEmpty()) {
			syncLog.applySyncType();
		}
	}

	/**
	 * Must run between syncs; otherwise counts keep adding up and earlier tasks reappear in the
	 * next log.
	 */
	public void cleanSyncLogBuilder() {
		syncedTaskResults.clear();
		syncedMediaData.clear();
		syncedRides.clear();
		newTaskIds.clear();
		updatedTaskIds.clear();
		attachmentUpdates.clear();
		deletedTaskNames.clear();
		errors.clear();
	}

	/**
	 * Joins four sections and inserts a newline only when both the text so far and the next
	 * section are non-empty, so no blank lines appear. New and updated tasks show the
	 * questionnaire version, while attachment updates do not. Removed tasks are listed by stored
	 * name. Returns null when all four sections are empty.
	 */
	private SyncLogEntry createSyncLogForProjects() {
		StringBuffer message = new StringBuffer();

		message.append(createSyncLogSubjectWithTaskIds(newTaskIds, I18NTexts.getI18NText("SYNC_EVENT_TYPE_NEW"), true));

		StringBuffer updatedTasksContent = createSyncLogSubjectWithTaskIds(updatedTaskIds, I18NTexts.getI18NText("SYNC_EVENT_TYPE_UPDATED"), true);
		if (message.length()>0 && updatedTasksContent.length() > 0) {
			message.append("\n");
		}
		message.append(updatedTasksContent);

		StringBuffer attachementUpdateTasksContent = createSyncLogSubjectWithTaskIds(attachmentUpdates, I18NTexts.getI18NText("SYNC_EVENT_TYPE_ATTACHMENT_UPDATE"), false);
		if (message.length()>0 && attachementUpdateTasksContent.length() > 0) {
			message.append("\n");
		}
		message.append(attachementUpdateTasksContent);

		StringBuffer deletedTasksContent = createSyncLogSubjectWithTaskNames(deletedTaskNames, I18NTexts.getI18NText("SYNC_EVENT_TYPE_REMOVED"));
		if (message.length()>0 && deletedTasksContent.length() > 0) {
			message.append("\n");
		}
		message.append(deletedTasksContent);

		if (message.length()>0) {
			return new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_PROJECTS_SYNC, message.toString());
		}

		return null;
	}

	private SyncLogEntry createSyncLogForErrors() {
		StringBuilder message = new StringBuilder();

		message.append(createSyncLogSubjectWithErrors(errors));
		if (message.length() > 0) {
			return new SyncLogEntry(SYNC_LOG_ENTRY_TYPE_PROJECT_ERRORS, message.toString());
		}
		return null;
	}

	/**
	 * Creates a sync log entry listing the number of synced items per task
	 * @param syncType
	 * @param syncedItems
	 * @return the entry, or null if nothing was synced
	 */
	private SyncLogEntry createSyncLogForDataRecords(int syncType, Hashtable syncedItems) {
		// Counters at zero or below are skipped. Example row: a task named "Survey A" with 4
		// results gives "● Survey A: 4".
		List taskRows = new ArrayList();

		for (Iterator iterator = syncedItems.keySet().iterator(); iterator.hasNext();) {
			String taskId = (String) iterator.next();
			SyncedTaskInformation numberOfSyncedItems =
					(SyncedTaskInformation) syncedItems.get(taskId);
			if ((numberOfSyncedItems != null) && (numberOfSyncedItems.getCount() > 0)) {
				taskRows.add(
						createSyncLogSubjectTaskItem(numberOfSyncedItems.getTaskName(), ": " + numberOfSyncedItems.getCount()).toString());
			}
		}

		if (taskRows.size() > 0) {
			StringBuffer taskOutput = joinTaskMessages(taskRows);
			return  new SyncLogEntry(syncType, taskOutput.toString());
		}

		return null;
	}

	/**
	 * Sort, join, and return TaskRows output
	 * @param taskRows
	 * @return StringBuffer taskRowsOutput
	 */
	private StringBuffer joinTaskMessages(List taskRows) {
		// Sorts the whole rows as strings. Every row starts with "● ", so the order is effectively
		// by task name and then by label, using case-sensitive String order.
		Collections.sort(taskRows);

		StringBuffer taskRowsOutput = new StringBuffer();
		for (int i = 0; i < taskRows.size(); i++) {
			taskRowsOutput.append((String) taskRows.get(i));
			if (i < taskRows.size() - 1) {
				taskRowsOutput.append("\n");
			}
		}
		return taskRowsOutput;
	}

	/**
	 * Creates a log subject for the given task ids, optionally with the questionnaire version
	 * @param taskIds
	 * @param syncItemLabel
	 * @param useQnnaireVersion
	 * @return StringBuffer with the sorted task rows
	 */
	private StringBuffer createSyncLogSubjectWithTaskIds(Set taskIds, String syncItemLabel, boolean useQnnaireVersion) {

		List taskRows = new ArrayList();

		if (taskIds != null && !taskIds.isEmpty()) {
			for (Iterator iterator = taskIds.iterator(); iterator.hasNext();) {
				String taskId = (String) iterator.next();
				IBTask task = taskDAO.getTaskById(taskId, null);

				StringBuffer taskSubTitle = new StringBuffer();
				// Parentheses are written when a label is given or the version is requested. With
				// label "New" and version 3 the result is "(New, V3)". If no questionnaire is
				// found it is "(New)", and with a null label and no questionnaire it is "()".
				if (syncItemLabel != null || useQnnaireVersion) {
					taskSubTitle.append("(");
				}
				if (syncItemLabel != null) {
					taskSubTitle.append(syncItemLabel);
				}

				if (useQnnaireVersion) {
					// The questionnaire is looked up by the id stored on the task. A missing task
					// skips this lookup.
					IBQuestionnaire qnnaire = (task == null ? null : qnnaireDAO.getQuestionnaire(task.getQuestionnaire(), null));
					if (qnnaire != null) {
						if (syncItemLabel != null) {
							taskSubTitle.append(", ");
						}
						taskSubTitle.append("V" + qnnaire.getVersion());
					}
				}
				if (syncItemLabel != null || useQnnaireVersion) {
					taskSubTitle.append(")");
				}
				// Tasks that can no longer be loaded are shown by their id.
				taskRows.add(createSyncLogSubjectTaskItem((task == null ? taskId : task.getName()), taskSubTitle.toString()).toString());
			}
		}
		return joinTaskMessages(taskRows);
	}

	private StringBuffer createSyncLogSubjectWithTaskNames(Set taskNames, String syncItemLabel) {

		StringBuffer projectSubject = new StringBuffer();
		if (taskNames != null && !taskNames.isEmpty()) {
			// Copied into a list so it can be sorted, since a HashSet has no order.
			List taskNamesList = new ArrayList(taskNames);
			Collections.sort(taskNamesList);

			for (Iterator iterator = taskNamesList.iterator(); iterator.hasNext();) {
				String taskName = (String) iterator.next();
				projectSubject.append(createSyncLogSubjectTaskItem(taskName,syncItemLabel == null ? null : "(" + syncItemLabel + ")"));
				if (iterator.hasNext()) {
					projectSubject.append('\n');
				}
			}
		}

		return projectSubject;
	}

	/**
	 * Unlike the other sections, these lines are not sorted; they follow the HashMap's iteration
	 * order. Every line, including the last, ends with a newline. The name comes from
	 * loadTaskName, with the id used when no name is found.
	 */
	private StringBuffer createSyncLogSubjectWithErrors(Map<String, String> errors) {
		StringBuffer errorSubject = new StringBuffer();

		if (errors != null && !errors.isEmpty()) {

			Iterator<String> i = errors.keySet().iterator();
			while (i.hasNext()) {
				String taskId = i.next();
				String taskName = taskDAO.loadTaskName(taskId);
				if (taskName == null)
					taskName = taskId;

				errorSubject.append(createSyncLogSubjectTaskItem(taskName, errors.get(taskId)));
				errorSubject.append('\n');
			}
		}

		return errorSubject;
	}
	/**
	 * Creates a task item with ● <taskName> <taskLabel>
	 */
	private StringBuffer createSyncLogSubjectTaskItem(String taskName, String taskLabel) {
		// Example: ("Survey A", "(New)") gives "● Survey A (New)". A null label leaves only "●
		// Survey A".
		return new StringBuffer("● " + taskName +(taskLabel == null ? "" : " "+taskLabel));
	}

	/**
	 * A non-static inner class, so each instance belongs to its builder. The name is fixed when
	 * the counter is first created, and only the count changes after that.
	 */
	class SyncedTaskInformation {

		private String taskName;
		private int count;

		public SyncedTaskInformation(String name, int count) {
			this.taskName = name;
			this.setCount(count);
		}

		public String getTaskName() {
			return taskName;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
