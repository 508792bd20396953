package de.dalvorio.mQuestSurvey.dao.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One step of a schema migration, applied by the migration manager to the database.
 */
public abstract class SQLiteMigrationPatch {

	public abstract void apply(SQLiteDatabase db);

	public abstract void revert(SQLiteDatabase db);

	/**
	 * @return null for a cursor without rows (which is closed), else the cursor on its first row
	 */
	protected Cursor getPreparedCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		return cursor;
	}
}
