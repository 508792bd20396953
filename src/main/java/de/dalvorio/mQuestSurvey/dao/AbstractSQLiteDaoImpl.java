package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.util.Hashtable;

/**
 * Base of the SQLite DAOs: logging of failures, restore of the database backup when the database
 * is corrupt, and the choice of a text by language.
 */
public abstract class AbstractSQLiteDaoImpl {

	protected abstract IMQuestLoggingAdaptor getLogger();

	protected SQLiteDatabase getDb() {
		return SQLiteDbAccess.getInstance().getDatabase();
	}

	protected void handleSQLiteException(String message, SQLException e) {
		getLogger().error(message, e);
		handleSQLiteException(e);
	}

	/**
	 * A corrupt database is replaced by the newest backup; other SQL failures are only logged.
	 */
	protected void handleSQLiteException(SQLException e) {
		if (e instanceof SQLiteDatabaseCorruptException) {
			getLogger().error("Database is corrupt, restoring the last backup", e);
			try {
				AbstractEnvAdaptorFactory.getInstance().restoreDatabaseBackupOnCorruption();
			} catch (Throwable t) {
				getLogger().error("Restoring the database backup failed", t);
			}
		}
	}

	/**
	 * Logs and throws the failure as an unchecked exception.
	 */
	protected void logAndThrow(String message, Throwable t) {
		getLogger().error(message, t);
		MQuestRuntimeException e = new MQuestRuntimeException(message + ": " + t);
		e.initCause(t);
		throw e;
	}

	protected void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * @return the text of the language, else the English one, else any text of the table, or null
	 */
	protected String getI18nText(Hashtable<String, String> texts, String lang) {
		if (texts == null || texts.isEmpty()) {
			return null;
		}
		if (lang != null && texts.containsKey(lang)) {
			return texts.get(lang);
		}
		if (texts.containsKey("en")) {
			return texts.get("en");
		}
		return texts.elements().nextElement();
	}
}
