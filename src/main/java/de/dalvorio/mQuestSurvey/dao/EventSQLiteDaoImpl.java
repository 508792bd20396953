/*
 * Writes each result event as one new row of the events table by flattening the event's fields
 * into columns; nothing is read back here.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.SQLException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.events.ResultEvent;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IEventDAO;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

/**
 * Records the events of results in the events table.
 */
public class EventSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IEventDAO {

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(EventSQLiteDaoImpl.class.getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	@Override
	public void fireEvent(ResultEvent event) {
		try {
			ContentValues values = new ContentValues();
			// String.valueOf turns a null resource, operation or state into the text "null" rather
			// than failing.
			values.put("resource", String.valueOf(event.getResource()));
			values.put("operation", String.valueOf(event.getOperation()));
			values.put("device_id", event.getDeviceId());
			values.put("questionnaire", event.getQuestionnaire());
			values.put("questionnaire_version", Integer.valueOf(event.getQuestionnaireVersion()));
			values.put("state", String.valueOf(event.getState()));
			// Without task info, the three task columns are left out of the row.
			if (event.getTaskInfo() != null) {
				values.put("task_namespace", event.getTaskInfo().getNamespace());
				values.put("task_specifier", event.getTaskInfo().getSpecifier());
				values.put("task_version", Long.valueOf(event.getTaskInfo().getVersion()));
			}
			values.put("timestamp", Long.valueOf(event.getTimestamp().getTime()));
			// insertOrThrow throws SQLException on failure instead of returning -1, so the failure
			// reaches the catch below.
			getDb().insertOrThrow(SQLiteDbAccess.DB_EVENTS_TABLE, null, values);
		} catch (SQLException e) {
			handleSQLiteException("Error storing event of " + event.getQuestionnaire(), e);
		}
	}
}
