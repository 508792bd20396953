/*
 * Keeps one row per stored ACL list, identified by questionnaire name, ACL name and task id,
 * together with the list's type and value count. A null task id marks a list of the questionnaire
 * rather than of a task. Callers call open first, since every query uses the database that
 * openDatabase sets. Fetch methods return a cursor already on its first row, or null when nothing
 * matches, and the caller closes it.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Lists the stored ACL tables: questionnaire, ACL name and (prepared) task id, with the entry type
 * and the number of values of the list.
 */
public class AclManagementDbAdapter extends AbstractDbAdapter {

	public static final String COL_QNNAIRE_NAME = "qnnaire_name";
	public static final String COL_ACL_NAME = "acl_name";
	public static final String COL_TASK_ID = "task_id";
	public static final String COL_ACL_TYPE = "acl_type";
	public static final String COL_NUM_VALUES = "num_values";

	public static final String DB_ACL_MANAGEMENT_TABLE = "acl_management";
	/**
	 * The schema has no unique constraint, so inserting the same questionnaire, name and task
	 * twice gives two rows, and deleteAcl then removes both.
	 */
	public static final String DATABASE_CREATE_ACL_MANAGEMENT_TABLE = "create table if not exists " + DB_ACL_MANAGEMENT_TABLE
			+ " (_id integer primary key autoincrement, " + COL_QNNAIRE_NAME + " text not null, " + COL_ACL_NAME
			+ " text not null, " + COL_TASK_ID + " text, " + COL_ACL_TYPE + " integer, " + COL_NUM_VALUES + " integer);";

	@Override
	public AclManagementDbAdapter open() {
		super.openDatabase();
		return this;
	}

	public Cursor fetchTaskAclNames(String preparedTaskId, String qnnaireName) {
		return getPreparedCursor(getDb().query(DB_ACL_MANAGEMENT_TABLE, new String[] { COL_ACL_NAME },
				COL_TASK_ID + "=? AND " + COL_QNNAIRE_NAME + "=?", new String[] { preparedTaskId, qnnaireName }, null, null,
				null));
	}

	public boolean deleteTaskAcls(String preparedTaskId, String qnnaireName) {
		return getDb().delete(DB_ACL_MANAGEMENT_TABLE, COL_TASK_ID + "=? AND " + COL_QNNAIRE_NAME + "=?",
				new String[] { preparedTaskId, qnnaireName }) > 0;
	}

	/**
	 * @param preparedTaskId null for a list of the questionnaire
	 * @return the row of the list, or null
	 */
	public Cursor fetchAcl(String preparedTaskId, String qnnaireName, String aclName) {
		return getPreparedCursor(getDb().query(DB_ACL_MANAGEMENT_TABLE, null, whereClause(preparedTaskId),
				whereArgs(preparedTaskId, qnnaireName, aclName), null, null, null));
	}

	public long insertAcl(String preparedTaskId, String qnnaireName, String aclName, int aclType, int numOfValues) {
		ContentValues values = new ContentValues();
		values.put(COL_TASK_ID, preparedTaskId);
		values.put(COL_QNNAIRE_NAME, qnnaireName);
		values.put(COL_ACL_NAME, aclName);
		values.put(COL_ACL_TYPE, Integer.valueOf(aclType));
		values.put(COL_NUM_VALUES, Integer.valueOf(numOfValues));
		// insertOrThrow returns the new row id and throws SQLException on failure instead of
		// returning -1.
		return getDb().insertOrThrow(DB_ACL_MANAGEMENT_TABLE, null, values);
	}

	public boolean deleteAcl(String preparedTaskId, String qnnaireName, String aclName) {
		return getDb().delete(DB_ACL_MANAGEMENT_TABLE, whereClause(preparedTaskId),
				whereArgs(preparedTaskId, qnnaireName, aclName)) > 0;
	}

	/**
	 * A null task id needs IS NULL, because "=?" never matches a NULL column, and whereArgs then
	 * leaves that argument out. For example, a null task gives "qnnaire_name=? AND acl_name=? AND
	 * task_id IS NULL" with [qnnaire, acl]; otherwise the task id is appended as the third
	 * argument.
	 */
	private static String whereClause(String preparedTaskId) {
		return COL_QNNAIRE_NAME + "=? AND " + COL_ACL_NAME + "=? AND " + COL_TASK_ID
				+ (preparedTaskId == null ? " IS NULL" : "=?");
	}

	private static String[] whereArgs(String preparedTaskId, String qnnaireName, String aclName) {
		return preparedTaskId == null ? new String[] { qnnaireName, aclName }
				: new String[] { qnnaireName, aclName, preparedTaskId };
	}
}
