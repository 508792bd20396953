/*
 * Reads and writes the tasks table, one row per task keyed by task_id. Writes build ContentValues
 * from a TaskTransferObject in getContentValues, which serializes the description and parameter
 * Hashtables to BLOBs with SharedReaderWriter; for that reason, insert and full update can throw
 * IOException. Narrow updates share the private update helper, and row queries share query; both
 * go through getDb() and, for reads, the base adapter's getPreparedCursor. Filtering by task type
 * uses typeSelection and typeArgs, where TASK_TYPE_BOTH drops the filter.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The tasks table. Descriptions and parameters are kept as serialized Hashtables
 * ({@link SharedReaderWriter}). Task types: 100 standard, 101 generated; 102 selects both.
 */
public class TaskDbAdapter extends AbstractDbAdapter {

	/**
	 * These strings are the stored column names. The create statement uses "if not exists" and
	 * never alters an existing table, so renaming a constant breaks databases that already exist.
	 */
	public static final String COL_TASK_ID = "task_id";
	public static final String COL_NAME = "name";
	public static final String COL_VERSION = "version";
	public static final String COL_STATUS = "status";
	public static final String COL_QUESTIONNAIRE_NAME = "questionnaire_name_fk";
	public static final String COL_FINISH_TYPE = "finish_type";
	public static final String COL_START_TIMESTAMP = "start_timestampe";
	public static final String COL_DUE_TIMESTAMP = "due_timestamp";
	public static final String COL_END_TIMESTAMP = "end_timestamp";
	public static final String COL_REJECT_ABORT_ENABLED = "reject_abort_enabled";
	public static final String COL_SHORT_DESCRIPTION = "short_descripton";
	public static final String COL_DETAIL_DESCRIPTION = "detail_description";
	public static final String COL_PARAMETERS = "parameters";
	public static final String COL_TYPE = "type";
	public static final String COL_AVAILABILITY = "availability";
	public static final String COL_NOTIFY_AT_START = "notify_at_start";
	public static final String COL_TRAINING = "training";
	public static final String COL_LOCAL_TIME = "local_time";
	public static final String COL_CATEGORY_ID = "category_id";

	public static final String DB_TASKS_TABLE = "tasks";
	/**
	 * task_id is the primary key, so inserting a task whose id is already stored makes
	 * insertOrThrow throw.
	 */
	public static final String DATABASE_CREATE_TASKS_TABLE = "create table if not exists " + DB_TASKS_TABLE + " ("
			+ COL_TASK_ID + " text primary key, " + COL_NAME + " text, " + COL_VERSION + " integer, " + COL_STATUS
			+ " integer, " + COL_QUESTIONNAIRE_NAME + " text, " + COL_FINISH_TYPE + " integer, " + COL_START_TIMESTAMP
			+ " integer, " + COL_DUE_TIMESTAMP + " integer, " + COL_END_TIMESTAMP + " integer, " + COL_REJECT_ABORT_ENABLED
			+ " integer, " + COL_SHORT_DESCRIPTION + " BLOB, " + COL_DETAIL_DESCRIPTION + " BLOB, " + COL_PARAMETERS
			+ " BLOB, " + COL_TYPE + " integer, " + COL_AVAILABILITY + " integer, " + COL_NOTIFY_AT_START + " integer, "
			+ COL_TRAINING + " integer, " + COL_LOCAL_TIME + " integer, " + COL_CATEGORY_ID + " text);";

	@Override
	public TaskDbAdapter open() {
		super.openDatabase();
		return this;
	}

	/**
	 * All columns are returned.
	 */
	public Cursor fetchTaskByTaskId(String taskId) {
		return query(COL_TASK_ID + "=?", new String[] { taskId }, null);
	}

	/**
	 * Stores the type the transfer object reports.
	 */
	public long insertTask(TaskTransferObject task) throws IOException {
		return getDb().insertOrThrow(DB_TASKS_TABLE, null, getContentValues(task, task.getTaskType()));
	}

	/**
	 * Stores the generated type whatever the transfer object reports as its own type.
	 */
	public long insertGeneratedTask(TaskTransferObject task) throws IOException {
		return getDb().insertOrThrow(DB_TASKS_TABLE, null, getContentValues(task, IBTask.TASK_TYPE_GENERATED_TASK));
	}

	/**
	 * Rewrites every column, including the type, from the transfer object, so a task inserted as
	 * generated takes the object's own type after this update.
	 */
	public boolean updateTask(TaskTransferObject task) throws IOException {
		return getDb().update(DB_TASKS_TABLE, getContentValues(task, task.getTaskType()), COL_TASK_ID + "=?",
				new String[] { task.getId() }) > 0;
	}

	public boolean updateTaskFinishType(String taskId, long finishType) {
		ContentValues values = new ContentValues();
		values.put(COL_FINISH_TYPE, Long.valueOf(finishType));
		return update(taskId, values);
	}

	/**
	 * @param column the name of the column to read
	 */
	public Cursor fetchTaskAttribute(String taskId, String column) {
		// The column goes into the projection, not into bound arguments, so it must name an
		// existing column of the table or the query fails.
		return getPreparedCursor(getDb().query(DB_TASKS_TABLE, new String[] { column }, COL_TASK_ID + "=?",
				new String[] { taskId }, null, null, null));
	}

	/**
	 * Only the parameters BLOB is replaced; the other columns of the task stay as they were.
	 */
	public boolean updateTaskParameters(String taskId, Hashtable<String, String> parameters) throws IOException {
		ContentValues values = new ContentValues();
		values.put(COL_PARAMETERS, SharedReaderWriter.serializeObject(parameters));
		return update(taskId, values);
	}

	public boolean deleteTask(String taskId) {
		return getDb().delete(DB_TASKS_TABLE, COL_TASK_ID + "=?", new String[] { taskId }) > 0;
	}

	public boolean updateTaskStatus(String taskId, int status) {
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, Integer.valueOf(status));
		return update(taskId, values);
	}

	public Cursor fetchAllTasks() {
		return query(null, null, null);
	}

	/**
	 * @param orderByCols names of the columns to sort by
	 */
	public Cursor fetchAllTasksSortedBy(String[] orderByCols) {
		// For example, {"status","name"} becomes "status,name"; a null or empty array leaves the
		// result unsorted.
		return query(null, null, orderBy(orderByCols));
	}

	public Cursor fetchTasksByQuestionnaireNamesSortedBy(String[] qnnaireNames, String[] orderByCols) {
		// Returns null without querying when no names are given.
		if (qnnaireNames == null || qnnaireNames.length == 0) {
			return null;
		}
		// One placeholder per name: three names give "questionnaire_name_fk IN (?,?,?)", with the
		// names bound in order.
		String[] marks = new String[qnnaireNames.length];
		Arrays.fill(marks, "?");
		return query(COL_QUESTIONNAIRE_NAME + " IN (" + TextUtils.join(",", marks) + ")", qnnaireNames,
				orderBy(orderByCols));
	}

	public Cursor fetchTaskByQuestionnaireName(String qnnaireName) {
		return query(COL_QUESTIONNAIRE_NAME + "=?", new String[] { qnnaireName }, null);
	}

	/**
	 * The type is bound as a string; because the type column has integer affinity, SQLite converts
	 * "100" to 100 before comparing, so the filter still matches.
	 */
	public Cursor fetchDistinctTasksByQuestionnaireWithTaskType(String qnnaireName, int taskType) {
		return getPreparedCursor(getDb().query(true, DB_TASKS_TABLE, new String[] { COL_TASK_ID },
				COL_QUESTIONNAIRE_NAME + "=? AND " + COL_TYPE + "=?",
				new String[] { qnnaireName, String.valueOf(taskType) }, null, null, null, null));
	}

	/**
	 * @param taskType 100 or 101, or 102 for the tasks of both types
	 */
	public Cursor fetchDistinctQuestionnaireNamesOfAllTasks(int taskType) {
		// With 102 both selection and arguments are null, so the distinct questionnaire names of
		// all tasks are returned.
		return getPreparedCursor(getDb().query(true, DB_TASKS_TABLE, new String[] { COL_QUESTIONNAIRE_NAME },
				typeSelection(taskType), typeArgs(taskType), null, null, null, null));
	}

	public Cursor fetchQuestionnaireName(String taskId) {
		return fetchTaskAttribute(taskId, COL_QUESTIONNAIRE_NAME);
	}

	/**
	 * @param taskType 100 or 101, or 102 for the tasks of both types
	 */
	public Cursor fetchTaskIdList(int taskType) {
		return getPreparedCursor(getDb().query(DB_TASKS_TABLE, new String[] { COL_TASK_ID }, typeSelection(taskType),
				typeArgs(taskType), null, null, null));
	}

	/**
	 * The status is bound as text and compared under the column's integer affinity, as with the
	 * type.
	 */
	public Cursor fetchTaskIdsByStatus(int status) {
		return getPreparedCursor(getDb().query(DB_TASKS_TABLE, new String[] { COL_TASK_ID }, COL_STATUS + "=?",
				new String[] { String.valueOf(status) }, null, null, null));
	}

	/**
	 * @return the tasks with a start or end time
	 */
	public Cursor fetchTimeframeSensitiveTasks() {
		// A row counts only if a start or end timestamp is above 0. Rows written by this class
		// always hold a number in both columns, with 0 when no time is set.
		return query(COL_START_TIMESTAMP + ">0 OR " + COL_END_TIMESTAMP + ">0", null, null);
	}

	private Cursor query(String selection, String[] args, String orderBy) {
		return getPreparedCursor(getDb().query(DB_TASKS_TABLE, null, selection, args, null, null, orderBy));
	}

	/**
	 * True when a row with that id existed and was changed.
	 */
	private boolean update(String taskId, ContentValues values) {
		return getDb().update(DB_TASKS_TABLE, values, COL_TASK_ID + "=?", new String[] { taskId }) > 0;
	}

	private static String orderBy(String[] orderByCols) {
		return orderByCols == null || orderByCols.length == 0 ? null : TextUtils.join(",", orderByCols);
	}

	/**
	 * typeSelection and typeArgs must be used together, so the selection has a placeholder exactly
	 * when an argument is supplied.
	 */
	private static String typeSelection(int taskType) {
		return taskType == IBTask.TASK_TYPE_BOTH ? null : COL_TYPE + "=?";
	}

	private static String[] typeArgs(int taskType) {
		return taskType == IBTask.TASK_TYPE_BOTH ? null : new String[] { String.valueOf(taskType) };
	}

	/**
	 * Booleans are stored as 1 or 0, and the type is passed in separately so that
	 * insertGeneratedTask can override it.
	 */
	private static ContentValues getContentValues(TaskTransferObject task, int taskType) throws IOException {
		ContentValues values = new ContentValues();
		values.put(COL_TASK_ID, task.getId());
		values.put(COL_NAME, task.getName());
		values.put(COL_VERSION, Long.valueOf(task.getVersion()));
		values.put(COL_STATUS, Integer.valueOf(task.getStatus()));
		values.put(COL_QUESTIONNAIRE_NAME, task.getQuestionnaireName());
		values.put(COL_FINISH_TYPE, Long.valueOf(task.getFinishType()));
		values.put(COL_START_TIMESTAMP, Long.valueOf(task.getStartTimestamp()));
		values.put(COL_DUE_TIMESTAMP, Long.valueOf(task.getDueTimestamp()));
		values.put(COL_END_TIMESTAMP, Long.valueOf(task.getEndTimestamp()));
		values.put(COL_REJECT_ABORT_ENABLED, Integer.valueOf(task.isRejectAbortEnabled() ? 1 : 0));
		values.put(COL_SHORT_DESCRIPTION, blob(task.getShortDescription()));
		values.put(COL_DETAIL_DESCRIPTION, blob(task.getDetailDescription()));
		values.put(COL_PARAMETERS, blob(task.getParameter()));
		values.put(COL_TYPE, Integer.valueOf(taskType));
		// A task without availability is stored as 0.
		values.put(COL_AVAILABILITY, Integer.valueOf(task.getTaskAvailability() != null ? task.getTaskAvailability().getValue() : 0));
		values.put(COL_NOTIFY_AT_START, Integer.valueOf(task.isNotifyAtTaskStart() ? 1 : 0));
		values.put(COL_TRAINING, Integer.valueOf(task.isTraining() ? 1 : 0));
		values.put(COL_LOCAL_TIME, Integer.valueOf(task.isLocalTime() ? 1 : 0));
		values.put(COL_CATEGORY_ID, task.getCategoryId());
		return values;
	}

	/**
	 * A null table is serialized as an empty Hashtable, so a missing field and an empty one are
	 * written the same way.
	 */
	private static byte[] blob(Hashtable<String, String> table) throws IOException {
		return SharedReaderWriter.serializeObject(table != null ? table : new Hashtable<String, String>());
	}
}
