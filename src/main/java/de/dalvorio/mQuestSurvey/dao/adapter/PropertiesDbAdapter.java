package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Key/value table of the settings; global variables are stored under keys with the prefix "GV-".
 */
public class PropertiesDbAdapter extends AbstractDbAdapter {

	public static final String COL_KEY = "key";
	public static final String COL_VALUE = "value";

	public static final String DB_PROPERTIES_TABLE = "properties";
	public static final String DATABASE_CREATE_PROPERTIES_TABLE = "create table if not exists " + DB_PROPERTIES_TABLE + " ("
			+ COL_KEY + " text not null unique, " + COL_VALUE + " text);";

	@Override
	public PropertiesDbAdapter open() {
		super.openDatabase();
		return this;
	}

	public Cursor fetchProperty(String key) {
		return getPreparedCursor(getDb().query(DB_PROPERTIES_TABLE, new String[] { COL_KEY, COL_VALUE }, COL_KEY + "=?",
				new String[] { key }, null, null, null));
	}

	/**
	 * @return true if a row of the key was updated
	 */
	public boolean updateProperty(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(COL_VALUE, value);
		return getDb().update(DB_PROPERTIES_TABLE, values, COL_KEY + "=?", new String[] { key }) > 0;
	}

	public long insertProperty(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(COL_KEY, key);
		values.put(COL_VALUE, value);
		return getDb().insertOrThrow(DB_PROPERTIES_TABLE, null, values);
	}

	public boolean deleteProperty(String key) {
		return getDb().delete(DB_PROPERTIES_TABLE, COL_KEY + "=?", new String[] { key }) > 0;
	}

	/**
	 * @return the rows of the global variables (keys with the prefix "GV-"), or null if there are none
	 */
	public Cursor fetchGlobalVariables() {
		return getPreparedCursor(getDb().query(DB_PROPERTIES_TABLE, new String[] { COL_KEY, COL_VALUE },
				"substr(" + COL_KEY + ", 1, 3)=?", new String[] { "GV-" }, null, null, null));
	}
}
