/*
 * Stores the name, type and hash of each attachment of a task, one row per task and name. open
 * must be called before any query so the database is set.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Meta data (name, type, hash) of the attachments of tasks.
 */
public class MediaAttachmentDbAdapter extends AbstractDbAdapter {

	public static final String COL_TASK_ID = "task_id";
	public static final String COL_NAME = "name";
	public static final String COL_TYPE = "type";
	public static final String COL_HASH = "hash";

	public static final String DB_TASK_ATTACHMENTS_TABLE = "task_attachments";
	/**
	 * The unique key on task id and name uses ON CONFLICT REPLACE, so inserting an existing name
	 * for a task replaces the old row instead of failing.
	 */
	public static final String DATABASE_CREATE_TASK_ATTACHMENTS_TABLE = "create table if not exists " + DB_TASK_ATTACHMENTS_TABLE
			+ " (_id integer primary key autoincrement, " + COL_TASK_ID + " text not null, " + COL_NAME + " text not null, "
			+ COL_TYPE + " integer, " + COL_HASH + " integer, unique (" + COL_TASK_ID + ", " + COL_NAME
			+ ") on conflict replace);";

	@Override
	public MediaAttachmentDbAdapter open() {
		super.openDatabase();
		return this;
	}

	/**
	 * Returns true if at least one row was deleted, and false for a task without stored
	 * attachments.
	 */
	public boolean deleteAllMediaAttachmentsDataForTask(String taskId) {
		return getDb().delete(DB_TASK_ATTACHMENTS_TABLE, COL_TASK_ID + "=?", new String[] { taskId }) > 0;
	}

	public Cursor fetchMetaDataForAttachmentsOfTask(String taskId) {
		return getPreparedCursor(getDb().query(DB_TASK_ATTACHMENTS_TABLE, null, COL_TASK_ID + "=?", new String[] { taskId },
				null, null, null));
	}

	public long insertMediaAttachmentMetaDataForTask(String taskId, String name, int type, long hash) {
		ContentValues values = new ContentValues();
		values.put(COL_TASK_ID, taskId);
		values.put(COL_NAME, name);
		values.put(COL_TYPE, Integer.valueOf(type));
		// The hash is a long, kept in the column declared integer, which SQLite stores as a 64-bit
		// value.
		values.put(COL_HASH, Long.valueOf(hash));
		return getDb().insertOrThrow(DB_TASK_ATTACHMENTS_TABLE, null, values);
	}

	public boolean deleteMediaAttachmentMetaDataForTask(String taskId, String name) {
		return getDb().delete(DB_TASK_ATTACHMENTS_TABLE, COL_TASK_ID + "=? AND " + COL_NAME + "=?",
				new String[] { taskId, name }) > 0;
	}
}
