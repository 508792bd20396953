package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Stores chapter presets per task and chapter variable; labels and parameters are kept as
 * serialized blobs.
 */
public class ChapterPresetDbAdapter extends AbstractDbAdapter {

	public static final String COL_CHAPTER_PRESET_PERSIST_ID = "_id";
	public static final String COL_TASK_ID = "task_id";
	public static final String COL_CHAPTER_VAR_NAME = "chapter_var_name";
	public static final String COL_INDEX = "idx";
	public static final String COL_LABELS = "labels";
	public static final String COL_PARAMETERS = "parameters";

	public static final String DB_CHAPTER_PRESETS_TABLE = "chapter_presets";
	/**
	 * There is no uniqueness over task, chapter variable and index, so inserting the same preset
	 * twice gives two rows.
	 */
	public static final String DATABASE_CREATE_CHAPTER_PRESETS_TABLE = "create table " + DB_CHAPTER_PRESETS_TABLE + " (" + COL_CHAPTER_PRESET_PERSIST_ID
			+ " integer primary key autoincrement, " + COL_TASK_ID + " text, " + COL_CHAPTER_VAR_NAME + " text, " + COL_INDEX + " integer, " + COL_LABELS
			+ " BLOB, " + COL_PARAMETERS + " BLOB );";

	@Override
	public ChapterPresetDbAdapter open() {
		super.openDatabase();
		return this;
	}

	/**
	 * Inserts a new chapter preset to database
	 * 
	 * @param taskId
	 *            The ID of the task this chapter variable belongs to
	 * @param chapterVariableName
	 *            The name of the chapter variable where this preset might be used
	 * @param presetEntry
	 *            The preset data for inserting to database
	 * @return The ID of the newly inserted row
	 */
	public long insertPresetEntry(String taskId, String chapterVariableName, PresetEntryTransferObject presetEntry) throws IOException {
		ContentValues values = new ContentValues();
		values.put(COL_TASK_ID, taskId);
		values.put(COL_CHAPTER_VAR_NAME, chapterVariableName);
		values.put(COL_INDEX, Integer.valueOf(presetEntry.getIndex()));
		// Labels are copied into a Hashtable before serialization, so readers get a Hashtable
		// back. Hashtable throws NullPointerException on a null map, or on a null key or value.
		values.put(COL_LABELS, SharedReaderWriter.serializeObject(new Hashtable<String, String>(presetEntry.getLabels())));
		values.put(COL_PARAMETERS, SharedReaderWriter.serializeObject(presetEntry.getParameters()));

		// Returns -1 on failure instead of throwing.
		long insertStatus = super.getDb().insert(DB_CHAPTER_PRESETS_TABLE, null, values);

		return insertStatus;
	}

	/**
	 * Removes all preset entries from database for the wanted task
	 * 
	 * @param taskId
	 *            The ID of the task who's preset will be removed
	 */
	public boolean deletePresetsForTask(String taskId) {
		String whereClause = COL_TASK_ID + "=?";
		String[] whereArgs = new String[] { taskId };
		// Returns true only if at least one row was removed.
		return super.getDb().delete(DB_CHAPTER_PRESETS_TABLE, whereClause, whereArgs) > 0;
	}

	/**
	 * Removes all preset entries from database for the wanted task and chapter variable
	 * 
	 * @param taskId
	 *            The ID of the task who's preset will be removed
	 * @param chapterVariableName
	 *            The name of the chapter variable where the presets are used
	 */
	public boolean deletePresetsForChapterOfTask(String taskId, String chapterVariableName) {
		String whereClause = COL_TASK_ID + "=?" + " AND " + COL_CHAPTER_VAR_NAME + "=?";
		String[] whereArgs = new String[] { taskId, chapterVariableName };
		return super.getDb().delete(DB_CHAPTER_PRESETS_TABLE, whereClause, whereArgs) > 0;
	}

	/**
	 * Returns all chapter preset entries available for the specified task
	 * 
	 * @param taskId
	 *            The ID of the task whose chapter variables shall be retrieved
	 */
	public Cursor fetchPresetsForTask(String taskId) {
		String[] columns = null;
		String selection = COL_TASK_ID + "=?";
		String[] selectionArgs = new String[] { taskId };
		String groupBy = null;
		String having = null;
		String orderBy = null;

		// The rows are not ordered; callers that need index order must sort by idx.
		Cursor cursor = super.getDb().query(DB_CHAPTER_PRESETS_TABLE, columns, selection, selectionArgs, groupBy, having, orderBy);

		return super.getPreparedCursor(cursor);
	}
}
