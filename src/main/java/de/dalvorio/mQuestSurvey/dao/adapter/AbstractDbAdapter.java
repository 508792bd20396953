package de.dalvorio.mQuestSurvey.dao.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table adapters: gives them the database of {@link SQLiteDbAccess} and prepares the
 * cursors of their queries.
 */
public abstract class AbstractDbAdapter {

	private SQLiteDatabase db;

	/**
	 * Opens the database of the adapter.
	 * 
	 * @return this adapter
	 */
	public AbstractDbAdapter open() {
		openDatabase();
		return this;
	}

	protected void openDatabase() {
		this.db = SQLiteDbAccess.getInstance().getDatabase();
	}

	protected SQLiteDatabase getDb() {
		return this.db;
	}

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

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
