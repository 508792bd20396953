/*
 * Stores survey tasks and their related rows in SQLite and rebuilds them as business objects. Each
 * public method opens a fresh table adapter, runs its query or write, and walks any cursor it gets
 * back. Any cursor is closed in a finally block. SQLException goes to the inherited SQLite handler
 * and other caught failures go to logAndThrow. Task reads all go through getTaskFromCursor, which
 * turns one row into a BTask by deserializing its blob columns; getTaskById and
 * loadTaskForQuestionnaire also attach chapter presets grouped by chapter. Deleting a task
 * cascades across presets, per-task ACL tables, attachment metadata and attachment files, and
 * sorted loads may re-sort in memory by the part of the task id after a slash.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;
import de.dalvorio.mQuest.tasks.TaskAvailability;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.AclManagementDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.ChapterPresetDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.MediaAttachmentDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.MediaToTaskDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.dao.adapter.TaskDbAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements the task DAO contract on top of the shared SQLite base class, whose closeCursor,
 * handleSQLiteException and logAndThrow helpers every method here relies on.
 */
public class TaskSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements ITaskDAO {

	/**
	 * Logger bound to this class's name; it is handed to the base class through getLogger so the
	 * base class's helpers report under the same name.
	 */
	private IMQuestLoggingAdaptor log =
		AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.dao.TaskSQLiteDaoImpl") ;

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log ;
	}

	@Override
	public void storeOrUpdateTask(Object task) {
		// Null is rejected with IllegalArgumentException before the try, so this case never
		// reaches the catch blocks below.
		if (task == null) {
			throw new IllegalArgumentException("Task to store cannot be null!") ;
		}
		Cursor cursor = null ;
		try {
			// The cast throws ClassCastException for any other type, and that lands in the generic
			// Throwable branch.
			final TaskTransferObject taskTO = (TaskTransferObject) task ;
			// Adapters are opened per call and held only in locals; none is kept in a field
			// between calls.
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// The lookup runs first, and its result decides insert versus update at the end. The
			// only test made is for null, so the adapter is expected to return null when no row
			// with this id exists.
			cursor = dbAdapter.fetchTaskByTaskId(taskTO.getId()) ;
			
			final ChapterPresetDbAdapter presetDbAdapter = new ChapterPresetDbAdapter().open() ;
			// Presets are replaced wholesale. Every chapter's stored presets for the task are
			// deleted before the new ones are written, so a task that arrives with no preset map
			// ends up with none stored.
			presetDbAdapter.deletePresetsForTask(taskTO.getId()) ;
			if (taskTO.getChapterPresets() != null) {
				for (final String chapterVarName : taskTO.getChapterPresets().keySet()) {
					// The double cast reinterprets whatever list the map holds. Each element must
					// really be a PresetEntryTransferObject, or the loop throws ClassCastException
					// part way through. Within a chapter, entries are inserted in list order.
					for (final PresetEntryTransferObject presetTO : (List<PresetEntryTransferObject>) (List) taskTO.getChapterPresets().get(chapterVarName)) {
						presetDbAdapter.insertPresetEntry(taskTO.getId(), chapterVarName, presetTO) ;
					}
				}
			}

			// Presets are written before the task row itself, so on a first insert the preset rows
			// for this id already exist when the task row appears.
			if(cursor != null) {
				dbAdapter.updateTask(taskTO) ;
			}else {
				dbAdapter.insertTask(taskTO) ;
			}
		}catch (IOException e) {
			super.logAndThrow("Error serializing data while storing/updating task", e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error storing/updating (inserting/updating) task", e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error storing/updating task!", e) ;
		}finally {
			// Closing in finally releases the lookup cursor on every path, including after a
			// failed insert or update.
			super.closeCursor(cursor) ;
		}
	}

	@Override
	public void storeGeneratedTask(Object task) {
		if (task == null) {
			throw new IllegalArgumentException("Generated task to store cannot be null!") ;
		}
		// Unlike storeOrUpdateTask, nothing checks whether the task exists and no presets are
		// handled; the generated task goes straight to the adapter's own insert.
		try {
			final TaskTransferObject taskTO = (TaskTransferObject) task ;
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			dbAdapter.insertGeneratedTask(taskTO) ;
		}catch (IOException e) {
			super.logAndThrow("Error serializing data while storing/updating generated task", e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error storing/updating (inserting/updating) generated task", e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error storing/updating generated task!", e) ;
		}
	}

	@Override
	public void updateFinishType(String taskId, long finishType) {
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Only the finish-type column is touched; the rest of the task row is left as stored.
			dbAdapter.updateTaskFinishType(taskId, finishType) ;
		} catch (SQLException e) {
			super.handleSQLiteException("Error updating the finish-type of task: " + taskId, e) ;
		} catch (Throwable e) {
			super.logAndThrow("Unknown error updating the finish-type of task: " + taskId, e) ;
		}
	}

	@Override
	public void upsertTaskParameter(String taskId, String paramName, String paramValue) {
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// get the existing parameters of the task
			cursor = dbAdapter.fetchTaskAttribute(taskId, "parameters") ;
			// Read-modify-write on the serialized parameter map: the stored blob is decoded, one
			// key is set, and the whole map is written back. Example: with {a=1} stored, the call
			// (b, 2) gives {a=1, b=2}, while (a, 3) gives {a=3}. The cursor is read without being
			// moved, so it must already sit on the task's row.
			final int colIdxTask = cursor.getColumnIndex("parameters") ;
			final Hashtable<String, String> ht = new Hashtable<String, String>() ;
			SharedReaderWriter.deserializeHashtable(cursor.getBlob(colIdxTask), ht) ;
			
			// Hashtable refuses null keys and values. A null paramName or paramValue therefore
			// throws NullPointerException here, which is caught as an unknown error, and nothing
			// is written.
			ht.put(paramName, paramValue) ;
			dbAdapter.updateTaskParameters(taskId, ht) ;
		} catch (SQLException e) {
			super.handleSQLiteException("Error updating the task-parameters of task: " + taskId, e) ;
		} catch (Throwable e) {
			super.logAndThrow("Unknown error updating task-parameters of task: " + taskId, e) ;
		} finally {
			super.closeCursor(cursor) ;
		}
	}

	@Override
	public void deleteTask(String taskId) {
		Cursor cursor = null ;
		try {
		  // The questionnaire name is read before anything is removed, because the ACL tables and
		  // attachment files below are located by it. It cannot be looked up once the task row is
		  // gone. If no task has this id, getTaskById yields null and the call fails here before
		  // any deletion.
		  String questionnaireName = getTaskById(taskId,null).getQuestionnaire();
      TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			dbAdapter.deleteTask(taskId) ;
			
			final ChapterPresetDbAdapter cpDbAdapter = new ChapterPresetDbAdapter().open() ;
			cpDbAdapter.deletePresetsForTask(taskId) ;

		  // ACL rows and tables are keyed by the prepared form of the id, not the raw one.
		  String preparedTaskId = AclBL.getPreparedTaskId(taskId); 
			final AclManagementDbAdapter aclManDbAdapter = new AclManagementDbAdapter().open();
			cursor = aclManDbAdapter.fetchTaskAclNames(preparedTaskId, questionnaireName);
			// The do-while reads before it moves, so a non-null cursor must already be on its
			// first row. Each row names one ACL, and that ACL's backing table is dropped.
			if (cursor != null) {
				do {
				  String table = AclDbAdapter.getAclTableName(preparedTaskId, questionnaireName, cursor.getString(cursor.getColumnIndexOrThrow("acl_name"))); 
          SQLiteDbAccess.getInstance().dropTableIfExists(table) ;
				}while (cursor.moveToNext());
			}
			// The management rows are removed only after their tables are dropped, since the table
			// names are derived from those rows.
			aclManDbAdapter.deleteTaskAcls(preparedTaskId, questionnaireName) ;
			
			final MediaAttachmentDbAdapter mediaAttacDbAdapter = new MediaAttachmentDbAdapter().open() ;
			mediaAttacDbAdapter.deleteAllMediaAttachmentsDataForTask(taskId) ;

			// Files on storage are removed last, after all of the task's database rows.
			AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteTaskAttachments(taskId, questionnaireName);
		}catch (SQLException e) {
			super.handleSQLiteException("Error deleting task: " + taskId, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error deleting task: " + taskId, e) ;
		}finally {
			// Closes the ACL-name cursor, the only cursor this method keeps.
			TaskDbAdapter.closeCursor(cursor) ;
		}
	}

	@Override
	public void updateTaskStatus(String taskId, int status) {
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// The status is written as given; no range check is made here.
			dbAdapter.updateTaskStatus(taskId, status) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error updating task status. taskId: " + taskId, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error updating task status. taskId: " + taskId, e) ;
		}
	}

	@Override
	public IBTask[] loadAllTasks(String internalTaskClassToAdapt) {
		// Builds plain tasks without chapter presets; callers that need presets must use
		// getTaskById or loadTaskForQuestionnaire.
		final List<BTask> taskList = new ArrayList<BTask>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			cursor = dbAdapter.fetchAllTasks() ;
			if(cursor != null) {
				// The loop neither calls moveToFirst nor checks for an empty cursor, so it relies
				// on the fetched cursor already sitting on its first row. A null cursor yields an
				// empty array.
				while(!cursor.isAfterLast()) {
					final BTask task = this.getTaskFromCursor(cursor, internalTaskClassToAdapt) ;
					taskList.add(task) ;
					cursor.moveToNext() ;
				}
			}
		}catch (IOException e) {
			super.logAndThrow("Error loading (deserializing) all tasks", e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) all tasks", e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading all task", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		// If a handler returns instead of throwing, the tasks read before the failure are
		// returned.
		return taskList.toArray(new IBTask[taskList.size()]) ;
	}

	@Override
	public IBTask[] loadAllTasks(String internalTaskClassToAdapt, String[] aOrderByCols) {
		final List<IBTask> taskList = new ArrayList<IBTask>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// The query does the ordering. mapTaskList then re-sorts in memory only when the
			// single sort column is task_id.
			cursor = dbAdapter.fetchAllTasksSortedBy(aOrderByCols) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final IBTask task = this.getTaskFromCursor(cursor, internalTaskClassToAdapt) ;
					taskList.add(task) ;
					cursor.moveToNext() ;
				}
			}
		}catch (IOException e) {
			super.logAndThrow("Error loading (deserializing) all tasks", e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) all tasks", e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading all task", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return mapTaskList(taskList, aOrderByCols);
	}

	@Override
	public IBTask[] loadTasksForQuestionnairesOfCategory(String[] qneNames, String internalTaskClassToAdapt, String[] aOrderByCols) {
		final List<IBTask> taskList = new ArrayList<IBTask>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Selects tasks whose questionnaire is among qneNames and orders them like the variant
			// above. The result goes through the same in-memory re-sort rule.
			cursor = dbAdapter.fetchTasksByQuestionnaireNamesSortedBy(qneNames, aOrderByCols) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final IBTask task = this.getTaskFromCursor(cursor, internalTaskClassToAdapt) ;
					taskList.add(task) ;
					cursor.moveToNext() ;
				}
			}
		}catch (IOException e) {
			super.logAndThrow("Error loading (deserializing) all tasks", e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) all tasks", e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading all task", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return mapTaskList(taskList, aOrderByCols);
	}

	@Override
	public IBTask[] loadTaskForQuestionnaire(String qneName, String internalTaskClassToAdapt) {
		final List<IBTask> taskList = new ArrayList<IBTask>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			cursor = dbAdapter.fetchTaskByQuestionnaireName(qneName) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final BTask task = this.getTaskFromCursor(cursor, internalTaskClassToAdapt) ;
					// Each task gets its chapter presets through a second query, opened while this
					// cursor is still being walked.
					final Hashtable<String, List<IBChapterPreset>> presetHt = this.getChapterPresetsForTask(task.getId(), internalTaskClassToAdapt) ;
					task.setChapterPresets(presetHt) ;
					// Advancing before adding does no harm, since the task object is already
					// complete.
					cursor.moveToNext() ;
					taskList.add(task) ;
				}
			}
		}catch (IOException e){
			super.logAndThrow("Error loading (deserializing) tasks for questionnaire: " + qneName, e) ;
		}catch (SQLException e){
			super.handleSQLiteException("Error loading tasks for questionnaire: " + qneName, e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading tasks for questionnaire: " + qneName, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return taskList.toArray(new IBTask[taskList.size()]) ;
	}

	@Override
	public String[] loadTaskForQuestionnaireWithTaskType(String qneName, int taskType) {
		final List<String> taskList = new ArrayList<String>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Only the task_id column is read from these rows, so no blob is deserialized; ids
			// come back in cursor order.
			cursor = dbAdapter.fetchDistinctTasksByQuestionnaireWithTaskType(qneName, taskType) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final int colIdx = cursor.getColumnIndex("task_id") ;
					final String task_id = cursor.getString(colIdx) ;
					taskList.add(task_id) ;
					cursor.moveToNext() ;
				}
			}
		}catch (SQLException e){
			super.handleSQLiteException("Error loading task-ids for questionnaire: " + qneName +
					" with taskType: " + taskType, e) ;
		}catch (Throwable e){
			super.logAndThrow("Error loading task-ids for questionnaire: " + qneName +
					" with taskType: ", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return taskList.toArray(new String[taskList.size()]) ;
	}

	@Override
	public String[] loadQuestionnaireNameList(int taskStatus) {
		final List<String> qneList = new ArrayList<String>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Returns the questionnaire names from the adapter's distinct fetch for the given
			// status, in cursor order.
			cursor = dbAdapter.fetchDistinctQuestionnaireNamesOfAllTasks(taskStatus) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final int colIdx = cursor.getColumnIndex("questionnaire_name_fk") ;
					final String qneName = cursor.getString(colIdx) ;
					qneList.add(qneName) ;
					cursor.moveToNext() ;
				}
			}
		}catch (SQLException e){
			super.handleSQLiteException("Error loading questionnaire name list", e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading questionnaire name list", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return qneList.toArray(new String[qneList.size()]) ;
	}

	@Override
	public String loadQuestionnaireName(String taskId) {
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			cursor = dbAdapter.fetchQuestionnaireName(taskId) ;
			// Only the current row is read. Null is returned both when no row is found and after a
			// handled failure.
			if(cursor != null) {
				final int colIdx = cursor.getColumnIndex("questionnaire_name_fk") ;
				return cursor.getString(colIdx) ;
			}
		}catch (SQLException e){
			super.handleSQLiteException("Error loading questionnaire name by task ID" + taskId, e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading questionnaire name by task ID" + taskId, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return null ;
	}

	@Override
	public String loadTaskName(String taskId) {
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Fetches the single name column rather than a whole task, so nothing is deserialized.
			cursor = dbAdapter.fetchTaskAttribute(taskId, "name") ;
			if(cursor != null) {
				final int colIdx = cursor.getColumnIndex("name") ;
				return cursor.getString(colIdx) ;
			}
		}catch (SQLException e){
			super.handleSQLiteException("Error loading task name by task ID" + taskId, e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading task name by task ID" + taskId, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return null ;
	}

	@Override
	public String[] loadTaskIdList(int status) {
		final List<String> taskIdList = new ArrayList<String>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Runs the adapter's fetchTaskIdList query, which differs from the query
			// loadTasksIdsWithStatus runs, though both take a status and return ids in cursor
			// order.
			cursor = dbAdapter.fetchTaskIdList(status) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final int colIdx = cursor.getColumnIndex("task_id") ;
					final String id = cursor.getString(colIdx) ;
					taskIdList.add(id) ;
					cursor.moveToNext() ;
				}
			}
		}catch (SQLException e){
			super.handleSQLiteException("Error loading task id list", e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading task id list", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return taskIdList.toArray(new String[taskIdList.size()]) ;
	}

	@Override
	public String[] loadTasksIdsWithStatus(int taskStatus) {
		final List<String> taskList = new ArrayList<String>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			cursor = dbAdapter.fetchTaskIdsByStatus(taskStatus) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final int colIdx = cursor.getColumnIndex("task_id") ;
					final String id = cursor.getString(colIdx) ;
					taskList.add(id) ;
					cursor.moveToNext() ;
				}
			}
		}catch (SQLException e){
			super.handleSQLiteException("Error loading task ids with status: " + taskStatus, e) ;
		}catch (Throwable e){
			super.logAndThrow("Unknown error loading task ids with status: " + taskStatus, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return taskList.toArray(new String[taskList.size()]) ;
	}

	@Override
	public IBTask getTaskById(String taskId, String internalTaskClassToAdapt) {
		BTask task = null ;
		Cursor cursor = null ;
		try {
      TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			cursor = dbAdapter.fetchTaskByTaskId(taskId) ;
			// A null cursor means there is no such task, and the method returns null. Otherwise
			// the one row becomes a task and its presets are attached.
			if(cursor != null) {
				task = getTaskFromCursor(cursor, internalTaskClassToAdapt) ;
				final Hashtable<String, List<IBChapterPreset>> presetHt = this.getChapterPresetsForTask(task.getId(), internalTaskClassToAdapt) ;
				task.setChapterPresets(presetHt) ;
			}
		}catch (IOException e) {
			super.logAndThrow("Error loading (deserializing) task with id: " + taskId, e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) task with id: " + taskId, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error loading task with id: " + taskId, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return task ;
	}

	@Override
	public IBTask[] getTimeframeSensitiveTasks() {
		final List<IBTask> taskList = new ArrayList<IBTask>() ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			cursor = dbAdapter.fetchTimeframeSensitiveTasks() ;
			if(cursor != null) {
				// The do-while reads the current row first, so a non-null cursor must hold at
				// least one row, already positioned. Null is passed as the task class for
				// adaptation.
				do {
					final IBTask task = getTaskFromCursor(cursor, null) ;
					taskList.add(task) ;
				}while(cursor.moveToNext()) ;
			}
		}catch (IOException e) {
			super.logAndThrow("Error loading (deserializing) time-frame-sensitive tasks", e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) time-frame-sensitive task", e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error loading time-frame-sensitive tasks", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		// Passing a zero-length array lets toArray allocate a result of the right size.
		return taskList.toArray(new IBTask[0]) ;
	}

	@Override
	public int getTimeframeSensitiveTaskCount() {
		int count = 0 ;
		Cursor cursor = null ;
		try {
			final TaskDbAdapter dbAdapter = new TaskDbAdapter().open() ;
			// Runs the same query as getTimeframeSensitiveTasks but only counts the rows, with no
			// deserialization. The result is 0 when the cursor is null.
			cursor = dbAdapter.fetchTimeframeSensitiveTasks();
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) time-frame-sensitive task count", e);
		} catch (Throwable e) {
			super.logAndThrow("Unknown error loading time-frame-sensitive task count", e);
		} finally {
			super.closeCursor(cursor);
		}
		return count;
	}
	
	@Override
	public int numberOfNotSyncedMediaResponses(String questionnaireName) {	  
	  int numberOfnotSyncedMRs = 0 ;
		Cursor cursor = null ;
		try {
      final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			// The result is the number of rows the adapter returns as not synced for this
			// questionnaire, or 0 when it returns null.
			cursor = dbAdapter.fetchNotSyncedMediaResponses(questionnaireName) ;
			if(cursor != null) {
			  numberOfnotSyncedMRs = cursor.getCount();
			}
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading media-file list", e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error loading media-file list", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return numberOfnotSyncedMRs;
	}

	@Override
	public String loadTaskIdForMediaFile(String mediaFileName) {
		// A null name returns null at once, without touching the database.
		if (mediaFileName == null) {
			return null ;
		}
		String taskId = null ;
		Cursor cursor = null ;
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			cursor = dbAdapter.fetchTaskForMediaFile(mediaFileName) ;
			if(cursor != null) {
				// Reads task_id from the current row only; if several mappings matched, the row
				// the cursor sits on decides.
				taskId = cursor.getString(cursor.getColumnIndex("task_id")) ;
			}
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) task for media file: " + mediaFileName, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error loading task for media file: " + mediaFileName, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return taskId ;
	}

	@Override
	public void storeMediaTaskMapping(String mediaFileName, String taskId) {
		if (mediaFileName == null || taskId == null) {
			throw new IllegalArgumentException("Neither the fileName nor the taskId must be null") ;
		}
		Cursor cursor = null ;
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			// Insert-only: when the file already has a mapping, it is left unchanged, even if it
			// points at another task. Example: a.jpg is mapped to T1; a call with T2 leaves it
			// mapped to T1.
			cursor = dbAdapter.fetchMediaMappingByMediaFile(mediaFileName) ;
			if (cursor == null) {
				dbAdapter.insertMapping(mediaFileName, taskId) ;
			}
		}catch (SQLException e) {
			super.handleSQLiteException("Error storing (inserting) MediaFile<->Task mapping", e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error storing MediaFile<->Task mapping!", e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
	}

	@Override
	public void deleteAllMappingsForTask(String taskId) {
		// A null id returns silently, whereas storeMediaTaskMapping throws on null.
		if (taskId == null) {
			return ;
		}
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			dbAdapter.deleteAllMappingsForTask(taskId) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error deleting Media<->Task mappings for task: " + taskId, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error deleting Media<->Task mappings for task: " + taskId , e) ;
		}
	}

	@Override
	public void deleteMappingForMediaFile(String mediaFileName) {
		if (mediaFileName == null) {
			return ;
		}
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			dbAdapter.deleteMappingForMediaFile(mediaFileName) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error deleting Media<->Task mappings for mediaFile: " + mediaFileName, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error deleting Media<->Task mappings for mediaFile: " + mediaFileName , e) ;
		}
	}

	@Override
	public void deleteMappingsForMediaFilePrefix(String mediaFileNameFragment) {
		// Deletes by name prefix through the adapter, so one call can remove the mappings of many
		// files that share the fragment.
		if (mediaFileNameFragment == null) {
			return;
		}
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open();
			dbAdapter.deleteMappingsForMediaFilePrefix(mediaFileNameFragment);
		} catch (SQLException e) {
			super.handleSQLiteException("Error deleting Media<->Task mappings for mediaFileFragment: "
					+ mediaFileNameFragment, e);
		} catch (Throwable e) {
			super.logAndThrow("Unknown error deleting Media<->Task mappings for mediaFileFragment: "
					+ mediaFileNameFragment, e);
		}
	}

	@Override
	public void updateMediaFileName(String oldFileName, String newFileName) {
		// Either name being null makes the call a silent no-op.
		if (oldFileName == null || newFileName == null) {
			return;
		}
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open();
			dbAdapter.updateMediaFile(oldFileName, newFileName);
		} catch (SQLException e) {
			super.handleSQLiteException("Error updating mediaFile name: " + oldFileName, e);
		} catch (Throwable e) {
			super.logAndThrow("Unknown error updating mediaFile name: " + oldFileName, e);
		}
	}

	@Override
	public void updateMediaResponseStatus(String tag, int newStatus) {
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			// The adapter takes the status first and the tag second, the reverse of this method's
			// parameter order.
			dbAdapter.updateStatus(newStatus, tag) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error updating media-response status for: " + tag, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error updating media-response status for: " + tag, e) ;
		}
	}

	@Override
	public void setMediaResponseServerSideId(String tag, int newServerSideId) {
		try {
			final MediaToTaskDbAdapter dbAdapter = new MediaToTaskDbAdapter().open() ;
			// As with the status update, the adapter takes the new id first and the tag second.
			dbAdapter.setServerSideId(newServerSideId, tag) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error updating media-response server-side-ID for: " + tag, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error updating media-response server-side-ID for: " + tag, e) ;
		}
	}

	@Override
	public Map<String, AttachmentMetaData> getTaskAttachmentsMetaDataForTask(String taskId) {
		final Map<String, AttachmentMetaData> metaData = new HashMap<String, AttachmentMetaData>() ;
		Cursor cursor = null ;
		try {
			final MediaAttachmentDbAdapter dbAdapter = new MediaAttachmentDbAdapter().open() ;
			cursor = dbAdapter.fetchMetaDataForAttachmentsOfTask(taskId) ;
			if(cursor != null) {
				// Unlike the task loops, this one moves to the first row explicitly before
				// walking.
				cursor.moveToFirst() ;
				while(!cursor.isAfterLast()) {
					final AttachmentMetaData attachment = QuestionnaireSQLiteDaoImpl.buildAttachmentMetaData(cursor) ;
					// Entries are keyed by attachment name, so a later row with the same name
					// replaces the earlier one.
					metaData.put(attachment.getName(), attachment) ;
					cursor.moveToNext() ;
				}
			}
		}catch (SQLException e) {
			// Logs here with the task id for context, then hands the bare exception to the base
			// handler.
			log.error("Error loading (db-fetch) attachments meta-data for task: " + taskId, e) ;
			super.handleSQLiteException(e) ;
		}catch (Exception e) {
			// Only Exception is caught, so Errors propagate untouched, unlike the Throwable
			// branches elsewhere in this class.
			super.logAndThrow("Unknown error loading attachments meta-data for task: " + taskId, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return metaData ;
	}

	@Override
	public void storeTaskAttachmentMetaData(String taskId, String attachmentName, String attachmentType, long filesize) {
		try {
			// The type string is mapped to its stored integer code before the adapter opens, so a
			// failed mapping aborts before any database work.
			final int type = QuestionnaireSQLiteDaoImpl.mapAttachmentType(attachmentType) ;
			final MediaAttachmentDbAdapter dbAdapter = new MediaAttachmentDbAdapter().open() ;
			dbAdapter.insertMediaAttachmentMetaDataForTask(taskId, attachmentName, type, filesize) ;
		}catch (SQLException e) {
			log.error("Error storing task attachment [" + attachmentName + "] for task: " + taskId, e) ;
			super.handleSQLiteException(e) ;
		}catch (Exception e) {
			super.logAndThrow("Error storing task attachment [" + attachmentName + "] for task: " + taskId, e) ;
		}
	}

	@Override
	public void deleteTaskAttachmentMetaData(String taskId, String attachmentName) {
		try {
			final MediaAttachmentDbAdapter dbAdapter = new MediaAttachmentDbAdapter().open() ;
			// Removes the metadata row of one named attachment only; no files are removed in this
			// method.
			dbAdapter.deleteMediaAttachmentMetaDataForTask(taskId, attachmentName) ;
		}catch (SQLException e) {
			log.error("Error deleting task attachment [" + attachmentName + "] for task: " + taskId, e) ;
			super.handleSQLiteException(e) ;
		}catch (Exception e) {
			// Non-SQL failures are logged and rethrown, so the caller learns the row may remain.
			super.logAndThrow("Error deleting task attachment [" + attachmentName + "] for task: " + taskId, e) ;
		}
	}

	@Override
	public void upsertTaskPresets(String taskId, String chapterVarName, PresetEntryTransferObject[] presets) {
		// A null or empty id or chapter name, or a null or empty preset array, makes the call a
		// silent no-op. An empty array therefore cannot be used to clear a chapter's presets.
		if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(chapterVarName) ||
				presets == null || presets.length == 0) {
			return ;
		}
		try {
			final ChapterPresetDbAdapter dbAdapter = new ChapterPresetDbAdapter().open() ;
			// Only this chapter is replaced: its rows are deleted and the new entries inserted in
			// array order. The task's other chapters keep their presets.
			dbAdapter.deletePresetsForChapterOfTask(taskId, chapterVarName) ;
			for (final PresetEntryTransferObject presetTO : presets) {
				dbAdapter.insertPresetEntry(taskId, chapterVarName, presetTO) ;
			}
		}catch (SQLException e) {
			super.handleSQLiteException("Error updating (delete/insert) task-presets", e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error deleting/storing task-presets!", e) ;
		}
	}

	/**
	 * Groups the task's preset rows by chapter variable name, keeping cursor order within each
	 * list. Example: rows (c1,p0), (c2,p0), (c1,p1) give {c1=[p0,p1], c2=[p0]}. Returns an empty
	 * table when nothing is stored.
	 */
	private Hashtable<String, List<IBChapterPreset>> getChapterPresetsForTask(String taskId, String internalTaskClassToAdapt) {
		final Hashtable<String, List<IBChapterPreset>> presetHt = new Hashtable<String, List<IBChapterPreset>>() ;
		Cursor cursor = null ;
		try {
			final ChapterPresetDbAdapter dbAdapter = new ChapterPresetDbAdapter().open() ;
			cursor = dbAdapter.fetchPresetsForTask(taskId) ;
			if(cursor != null) {
				while(!cursor.isAfterLast()) {
					final String chapterVarName = cursor.getString(cursor.getColumnIndexOrThrow("chapter_var_name")) ;
					final IBChapterPreset preset = this.getChapterPresetFromCursor(cursor, internalTaskClassToAdapt) ;
					List<IBChapterPreset> presetList = presetHt.get(chapterVarName) ;
					// A chapter's first row creates its list; later rows for that chapter append
					// to it.
					if (presetList == null) {
						presetList = new ArrayList<IBChapterPreset>() ;
						presetHt.put(chapterVarName, presetList) ;
					}
					presetList.add(preset) ;
					cursor.moveToNext() ;
				}
			}
		}catch (IOException e) {
			super.logAndThrow("Error loading (deserializing) chapter presets for task: " + taskId, e) ;
		}catch (SQLException e) {
			super.handleSQLiteException("Error loading (fetching) presets for task: " + taskId, e) ;
		}catch (Throwable e) {
			super.logAndThrow("Unknown error loading presets for task: " + taskId, e) ;
		}finally {
			super.closeCursor(cursor) ;
		}
		return presetHt ;
	}

	/**
	 * Turns one preset row into a BChapterPreset without moving the cursor. getColumnIndexOrThrow
	 * makes a missing column fail with IllegalArgumentException instead of reading index -1.
	 */
	private IBChapterPreset getChapterPresetFromCursor(Cursor cursor, String internalTaskClassToAdapt) throws IOException{
		final BChapterPreset preset = new BChapterPreset() ;
		int colIdx = cursor.getColumnIndexOrThrow("idx") ;
		preset.setIndex(cursor.getInt(colIdx)) ;
		
		colIdx = cursor.getColumnIndexOrThrow("labels") ;
		final Hashtable<String, String> labels = new Hashtable<String, String>() ;
		SharedReaderWriter.deserializeHashtable(cursor.getBlob(colIdx), labels) ;
		// The decoded label map and the task class are passed to the inherited getI18nText, and
		// its result becomes the preset's label.
		preset.setLabel(this.getI18nText(labels, internalTaskClassToAdapt)) ;
		
		colIdx = cursor.getColumnIndexOrThrow("parameters") ;
		final Hashtable<String, String> presetHt = new Hashtable<String, String>() ;
		SharedReaderWriter.deserializeHashtable(cursor.getBlob(colIdx), presetHt) ;
		preset.setParameters(presetHt) ;
		return preset ;
	}

	/**
	 * Maps one task row into a BTask without moving the cursor; positioning is left to the caller.
	 * Columns are looked up with getColumnIndex, so a missing column gives -1 rather than an
	 * exception.
	 */
	private BTask getTaskFromCursor(Cursor cursor, String internalTaskClassToAdapt) throws IOException {
		BTask task = new BTask() ;
		int colIdx = cursor.getColumnIndex("task_id") ;
		task.setId(cursor.getString(colIdx)) ;
		colIdx = cursor.getColumnIndex("name") ;
		task.setName(cursor.getString(colIdx)) ;
		colIdx = cursor.getColumnIndex("version") ;
		task.setVersion(cursor.getLong(colIdx)) ;
		colIdx = cursor.getColumnIndex("status") ;
		task.setStatus(cursor.getInt(colIdx)) ;
		colIdx = cursor.getColumnIndex("questionnaire_name_fk") ;
		task.setQuestionnaire(cursor.getString(colIdx)) ;
		colIdx = cursor.getColumnIndex("finish_type") ;
		task.setFinishType(cursor.getLong(colIdx)) ;
		colIdx = cursor.getColumnIndex("start_timestampe") ;
		task.setStartTimestamp(cursor.getLong(colIdx)) ;
		colIdx = cursor.getColumnIndex("due_timestamp") ;
		task.setDueTimestamp(cursor.getLong(colIdx)) ;
		colIdx = cursor.getColumnIndex("end_timestamp") ;
		task.setEndTimestamp(cursor.getLong(colIdx)) ;
		colIdx = cursor.getColumnIndex("reject_abort_enabled") ;
		// Flag columns are stored as integers, and any non-zero value reads as true: 1 or 2 give
		// true, 0 gives false.
		task.setRejectAbortEnabled(cursor.getInt(colIdx) != 0) ;
		colIdx = cursor.getColumnIndex("short_descripton") ;
		Hashtable<String, String> descHt = new Hashtable<String, String>() ;
		// The two description columns and the parameter column hold serialized hashtables.
		// getI18nText reduces each description map to one text, while the parameter map is kept
		// whole.
		SharedReaderWriter.deserializeHashtable(cursor.getBlob(colIdx), descHt) ;
		task.setShortDescription(this.getI18nText(descHt, internalTaskClassToAdapt)) ;
		colIdx = cursor.getColumnIndex("detail_description") ;
		descHt = new Hashtable<String, String>() ;
		SharedReaderWriter.deserializeHashtable(cursor.getBlob(colIdx), descHt) ;
		task.setDetailDescription(this.getI18nText(descHt, internalTaskClassToAdapt)) ;
		colIdx = cursor.getColumnIndex("parameters") ;
		final Hashtable<String, String> paramHt = new Hashtable<String, String>() ;
		SharedReaderWriter.deserializeHashtable(cursor.getBlob(colIdx), paramHt) ;
		task.setTaskParameter(paramHt) ;
		colIdx = cursor.getColumnIndex("type") ;
		task.setTaskType(cursor.getInt(colIdx)) ;
		colIdx = cursor.getColumnIndex("availability") ;
		// The stored integer is converted back to a TaskAvailability through its valueOf(int)
		// lookup.
		task.setTaskAvailability(TaskAvailability.valueOf(cursor.getInt(colIdx))) ;
		colIdx = cursor.getColumnIndex("notify_at_start") ;
		task.setNotifyAtTaskStart(cursor.getInt(colIdx) != 0) ;
		colIdx = cursor.getColumnIndex("training") ;
		task.setTraining(cursor.getInt(colIdx) != 0 ? true : false) ;
		colIdx = cursor.getColumnIndex("local_time") ;
		task.setLocalTime(cursor.getInt(colIdx) != 0) ;
		return task ;
	}
	

  /**
   * Sorted loads end here. Database order is kept unless the only requested column is task_id; in
   * that case the list is re-sorted in memory before conversion.
   */
  private IBTask[] mapTaskList(List<IBTask> taskList, String[] aOrderByCols) {
    if(sortByTaskId(aOrderByCols)){
      applyCorrectOrderByTaskId(taskList);
    }
    return taskList.toArray(new IBTask[taskList.size()]);
  }

  /**
   * True only when exactly one column is given and it is task_id. Example: {task_id} gives true,
   * while {task_id, name}, {name} or null give false.
   */
  private boolean sortByTaskId(String[] aOrderByCols){
    return aOrderByCols != null && aOrderByCols.length == 1 &&
      aOrderByCols[0].equals("task_id");
  }

  /**
   * Sorts case-insensitively on the part of the id after a single slash. Collections.sort is
   * stable, so tasks with equal keys keep their database order.
   */
  private void applyCorrectOrderByTaskId(List<IBTask> taskList){
    Collections.sort(taskList,new Comparator<IBTask>(){
      @Override
      public int compare(IBTask task1, IBTask task2) {
        String taskId1 = extractTaskId(task1);
        String taskId2 = extractTaskId(task2);
          // The comparison is lexicographic on lower-cased strings, not numeric: task10 sorts
          // before task2 because the character 1 precedes 2.
          return taskId1.toLowerCase().compareTo(taskId2.toLowerCase());
      }

      private String extractTaskId(IBTask task){
        // A null task is treated as the empty string, which sorts before any non-empty id.
        if(task == null){
          return "";
        }
        String[] splittedTaskId = task.getId().split("/");
        // Only an id with exactly one slash is trimmed to its second part. Example: Q1/Task7 gives
        // Task7, a/b/c has three parts and stays whole, and T9 with no slash stays T9.
        return splittedTaskId.length != 2 ? task.getId() : splittedTaskId[1];
      }
    });
  }


}
