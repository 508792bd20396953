package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.base.businesslogic.model.Counter;

/**
 * Stores named numeric counters per task and optional namespace.
 */
public class CounterDbAdapter extends AbstractDbAdapter {

	public static final String COL_COUNTER_PERSIST_ID = "_id";
	public static final String COL_TASK_ID = "task_id";
	public static final String COL_COUNTER_NAMESPACE = "namespace";
	public static final String COL_COUNTER_NAME = "name";
	public static final String COL_COUNTER_VALUE = "value";

	public static final String DB_COUNTERS_TABLE = "counters";
	/**
	 * ON CONFLICT REPLACE makes an insert of an existing (task_id, namespace, name) replace the
	 * row, with a new _id. SQLite treats NULLs as distinct in UNIQUE constraints, so rows with a
	 * null namespace never conflict, and two saves of such a counter give two rows.
	 */
	public static final String DATABASE_CREATE_COUNTER_TABLE = "create table " + DB_COUNTERS_TABLE + " (" + COL_COUNTER_PERSIST_ID
			+ " integer primary key autoincrement, " + 
			COL_TASK_ID + " TEXT NOT NULL, " + 
			COL_COUNTER_NAMESPACE	+ " text, " + 
			COL_COUNTER_NAME + " TEXT NOT NULL, " + 
			COL_COUNTER_VALUE + " NUMERIC NOT NULL, UNIQUE (" + COL_TASK_ID + ", " + COL_COUNTER_NAMESPACE + ", " + COL_COUNTER_NAME + ") ON CONFLICT REPLACE);";
	
	/**
	 * Same order as the columns in the create statement.
	 */
	public static final String[] COLUMNS = new String[]  {COL_COUNTER_PERSIST_ID, COL_TASK_ID, COL_COUNTER_NAMESPACE, COL_COUNTER_NAME, COL_COUNTER_VALUE};
	
	@Override
	public CounterDbAdapter open() {
		super.openDatabase();
		return this;
	}
	
	/**
	 * Fetches the counter wanted by taskId, namespace and name.
	 * @param taskId The task name to whom the counter belongs
	 * @param namespace The namespace to whom the counter belongs. If null, counters without namespace are matched
	 * @param name The name of the counter within the namespace
	 * @return A cursor over the matching counter entries.
	 */
	public Cursor findByTaskIdAndNamespaceAndName(String taskId, String namespace, String name) {
		// A null namespace needs IS NULL, because "= NULL" is never true in SQL. The arguments
		// follow the placeholder order: task, name, then namespace if present.
		String selection = COL_TASK_ID + "=? AND " + COL_COUNTER_NAME + "=? AND " + COL_COUNTER_NAMESPACE + (namespace == null ? " IS NULL" : " =?");
		String[] selectionArgs = namespace == null ? new String[] {taskId, name} : new String[] {taskId, name, namespace};
		Cursor countersCursor = super.getDb().query(DB_COUNTERS_TABLE, null, selection, selectionArgs, null, null, null);
		return super.getPreparedCursor(countersCursor);
	}
	
	/**
	 * Retrieves all counter entries of a task within a namespace.
	 * @param taskId Selects all counters of this task identifier
	 * @param namespace The namespace of the counters. If null, counters without namespace are matched
	 * @return A cursor over all matching counter entries
	 */
	public Cursor findByTaskIdAndNamespace(String taskId, String namespace) {
		String selection = COL_TASK_ID + "=? AND " + COL_COUNTER_NAMESPACE + (namespace == null ? " IS NULL" : " =?");
		String[] selectionArgs = namespace == null ? new String[] {taskId} :new String[] {taskId, namespace};
		Cursor countersCursor = super.getDb().query(DB_COUNTERS_TABLE, null, selection, selectionArgs, null, null, null);
		return super.getPreparedCursor(countersCursor);
	}

	/**
	 * Saves a counter entry to database
	 * @param counter The counter entry to be saved
	 */
	public void save(Counter counter) {
		ContentValues values = getContentValues(counter);
		// An existing counter with a non-null namespace is replaced through the table's ON
		// CONFLICT REPLACE.
		super.getDb().insert(DB_COUNTERS_TABLE, null, values);
	}

	/**
	 * Updates a counter in the database (matched by task id, name and namespace).
	 * @param counter The counter to update
	 */
	public void update(Counter counter) {
		ContentValues contentValues = getContentValues(counter);
		
		String whereClause = COL_TASK_ID + "=? AND " + COL_COUNTER_NAME + "=? AND " + COL_COUNTER_NAMESPACE + (counter.getNamespace() == null ? " IS NULL" : " =?");
		String[] whereArgs = counter.getNamespace() == null ? new String[] {counter.getTaskId(), counter.getName()} : new String[] {counter.getTaskId(), counter.getName(), counter.getNamespace()};
		
		// Also rewrites task, namespace and name with the same values. When no row matches,
		// nothing is inserted.
		super.getDb().update(DB_COUNTERS_TABLE, contentValues, whereClause, whereArgs );		
	}

	
	/**
	 * Deletes counter entry by taskId, namespace and counterName from database
	 * @param name The name of the counter entry to delete
	 */
	public void deleteByTaskIdNamespaceAndName(String taskId, String namespace, String name) {
		String whereClause = COL_TASK_ID + "=? AND " + COL_COUNTER_NAME + "=? AND " + COL_COUNTER_NAMESPACE + (namespace == null ? " IS NULL" : " =?");
		String[] whereArgs = namespace == null ? new String[] {taskId, name} : new String[] {taskId, name, namespace};
		super.getDb().delete(DB_COUNTERS_TABLE, whereClause, whereArgs);
	}

	
	/**
	 * Deletes counter entries by taskId and namespace from database
	 * @param taskId the id of the task whose entries should get deleted
	 * @param namespace the namespace of the entries which should get deleted
	 */
	public void deleteByTaskIdAndNamespace(String taskId, String namespace) {
		String whereClause = COL_TASK_ID + "=? AND " + COL_COUNTER_NAMESPACE + (namespace == null ? " IS NULL" : "=?");
		String[] whereArgs = namespace == null ? new String[] {taskId} : new String[] {taskId, namespace};
		super.getDb().delete(DB_COUNTERS_TABLE, whereClause, whereArgs);
		
	}

	
	/**
	 * Deletes counter entries by taskId from database
	 * @param taskId the id of the task whose entries should get deleted
	 */
	public void deleteByTaskId(String taskId) {
		super.getDb().delete(DB_COUNTERS_TABLE, COL_TASK_ID + "=?", new String[]{taskId});
		
	}
	
	
	private ContentValues getContentValues(Counter counter) {
		ContentValues values = new ContentValues();
		values.put(COL_TASK_ID, counter.getTaskId());
		values.put(COL_COUNTER_NAMESPACE, counter.getNamespace()); //Possibly null
		values.put(COL_COUNTER_NAME, counter.getName());
		// The value is stored as a Double in the NUMERIC column.
		values.put(COL_COUNTER_VALUE, Double.valueOf(counter.getValue()));
		return values;
	}

}
