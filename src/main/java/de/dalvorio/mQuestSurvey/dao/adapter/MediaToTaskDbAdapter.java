/*
 * Keeps one row per media file in media_to_task, linking the file to a task together with an
 * upload status and a server-side id. insertMapping creates the row with only file and task set,
 * so status and server id start as NULL. updateStatus and setServerSideId later fill those in by
 * tag, and fetchNotSyncedMediaResponses picks out the rows of a task that still lack the synced
 * status. Reads go through the base adapter's getPreparedCursor; open() returns this so calls can
 * be chained.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps media files to the task they were taken for, with the sync status (204 = synced) and the
 * server side id of the media response. A tag is the file name without its extension.
 */
public class MediaToTaskDbAdapter extends AbstractDbAdapter {

	public static final String COL_MEDIA_FILE = "media_file";
	public static final String COL_TASK_ID = "task_id";
	public static final String COL_STATUS = "status";
	public static final String COL_SERVER_SIDE_ID = "server_side_id";

	/**
	 * Only this exact value counts as synced; a row with a NULL status or any other status is
	 * still returned as pending.
	 */
	public static final int STATUS_SYNCED = 204;

	public static final String DB_MEDIA_TO_TASK_TABLE = "media_to_task";
	/**
	 * media_file is unique, so a second insertMapping for the same file makes insertOrThrow throw,
	 * and renaming a row to a name that already exists fails with a constraint error.
	 */
	public static final String DATABASE_CREATE_MEDIA_TO_TASK_TABLE = "create table if not exists " + DB_MEDIA_TO_TASK_TABLE
			+ " (_id integer primary key autoincrement, " + COL_MEDIA_FILE + " text not null unique, " + COL_TASK_ID
			+ " text not null, " + COL_STATUS + " integer, " + COL_SERVER_SIDE_ID + " integer);";

	/**
	 * Matches the file equal to the tag, or a file whose first tag-length-plus-one characters are
	 * the tag followed by a dot. For tag "img1" the arguments are "img1", "5", "img1.", which
	 * match "img1" and "img1.jpg" but not "img10.jpg".
	 */
	private static final String WHERE_TAG = "(" + COL_MEDIA_FILE + "=? OR substr(" + COL_MEDIA_FILE + ", 1, ?)=?)";

	@Override
	public MediaToTaskDbAdapter open() {
		super.openDatabase();
		return this;
	}

	/**
	 * @return the mappings of the task whose media are not synced yet, or null
	 */
	public Cursor fetchNotSyncedMediaResponses(String taskId) {
		// The IS NULL branch is needed because a NULL status compared with <> gives NULL in SQL,
		// which would drop freshly inserted rows that have no status yet.
		return getPreparedCursor(getDb().query(DB_MEDIA_TO_TASK_TABLE, null, COL_TASK_ID + "=? AND (" + COL_STATUS
				+ " IS NULL OR " + COL_STATUS + "<>?)", new String[] { taskId, String.valueOf(STATUS_SYNCED) }, null, null,
				null));
	}

	public Cursor fetchTaskForMediaFile(String mediaFile) {
		return getPreparedCursor(getDb().query(DB_MEDIA_TO_TASK_TABLE, new String[] { COL_TASK_ID }, COL_MEDIA_FILE + "=?",
				new String[] { mediaFile }, null, null, null));
	}

	public Cursor fetchMediaMappingByMediaFile(String mediaFile) {
		return getPreparedCursor(getDb().query(DB_MEDIA_TO_TASK_TABLE, null, COL_MEDIA_FILE + "=?",
				new String[] { mediaFile }, null, null, null));
	}

	public long insertMapping(String mediaFile, String taskId) {
		ContentValues values = new ContentValues();
		values.put(COL_MEDIA_FILE, mediaFile);
		values.put(COL_TASK_ID, taskId);
		return getDb().insertOrThrow(DB_MEDIA_TO_TASK_TABLE, null, values);
	}

	public boolean deleteAllMappingsForTask(String taskId) {
		return getDb().delete(DB_MEDIA_TO_TASK_TABLE, COL_TASK_ID + "=?", new String[] { taskId }) > 0;
	}

	public boolean deleteMappingForMediaFile(String mediaFile) {
		return getDb().delete(DB_MEDIA_TO_TASK_TABLE, COL_MEDIA_FILE + "=?", new String[] { mediaFile }) > 0;
	}

	/**
	 * A plain prefix without a dot: prefix "abc" binds "3" and "abc", and deletes both "abc.jpg"
	 * and "abcd.png".
	 */
	public boolean deleteMappingsForMediaFilePrefix(String prefix) {
		return getDb().delete(DB_MEDIA_TO_TASK_TABLE, "substr(" + COL_MEDIA_FILE + ", 1, ?)=?",
				new String[] { String.valueOf(prefix.length()), prefix }) > 0;
	}

	/**
	 * Only the file name changes; the task id, status and server id of the row stay as they were.
	 */
	public boolean updateMediaFile(String oldFile, String newFile) {
		ContentValues values = new ContentValues();
		values.put(COL_MEDIA_FILE, newFile);
		return getDb().update(DB_MEDIA_TO_TASK_TABLE, values, COL_MEDIA_FILE + "=?", new String[] { oldFile }) > 0;
	}

	/**
	 * Every row the tag matches is updated, so if both "img1" and "img1.jpg" exist, both get the
	 * status.
	 */
	public boolean updateStatus(int status, String tag) {
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, Integer.valueOf(status));
		return getDb().update(DB_MEDIA_TO_TASK_TABLE, values, WHERE_TAG, tagArgs(tag)) > 0;
	}

	public boolean setServerSideId(int serverSideId, String tag) {
		ContentValues values = new ContentValues();
		values.put(COL_SERVER_SIDE_ID, Integer.valueOf(serverSideId));
		return getDb().update(DB_MEDIA_TO_TASK_TABLE, values, WHERE_TAG, tagArgs(tag)) > 0;
	}

	/**
	 * The three arguments follow the order of the placeholders in WHERE_TAG: exact name, prefix
	 * length including the dot, and the prefix itself.
	 */
	private static String[] tagArgs(String tag) {
		return new String[] { tag, String.valueOf(tag.length() + 1), tag + "." };
	}
}
