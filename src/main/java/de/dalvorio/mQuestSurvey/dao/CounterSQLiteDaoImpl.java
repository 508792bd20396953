/*
 * Reads and writes counters, each a numeric value named within a task and a namespace. Every call
 * delegates to a CounterDbAdapter opened for that call alone. The lookups turn the adapter's
 * cursors into Counter objects through toCounter and close the cursors afterwards, and SQL
 * failures in any method go to handleSQLiteException.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.Counter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuestSurvey.dao.adapter.CounterDbAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Counters per task and namespace, kept by {@link CounterDbAdapter}.
 */
public class CounterSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements ICounterDAO {

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(CounterSQLiteDaoImpl.class.getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	@Override
	public Counter[] findByTaskIdAndNamespace(String taskId, String namespace) {
		List<Counter> counters = new ArrayList<Counter>();
		Cursor cursor = null;
		try {
			// The do-while reads a row before moving, so it expects the adapter's cursor to be
			// positioned on its first row already and a null cursor to mean no match; with a null
			// cursor an empty array is returned.
			cursor = new CounterDbAdapter().open().findByTaskIdAndNamespace(taskId, namespace);
			if (cursor != null) {
				do {
					counters.add(toCounter(cursor));
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading the counters of task " + taskId, e);
		} finally {
			closeCursor(cursor);
		}
		return counters.toArray(new Counter[counters.size()]);
	}

	@Override
	public Counter findByTaskIdNamespaceAndName(String taskId, String namespace, String name) {
		Cursor cursor = null;
		try {
			// Only the row the cursor is on is read. A null cursor, or a failure after which
			// handleSQLiteException returns, yields null.
			cursor = new CounterDbAdapter().open().findByTaskIdAndNamespaceAndName(taskId, namespace, name);
			if (cursor != null) {
				return toCounter(cursor);
			}
		} catch (SQLException e) {
			handleSQLiteException("Error loading counter " + name + " of task " + taskId, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	@Override
	public void save(Counter counter) {
		try {
			new CounterDbAdapter().open().save(counter);
		} catch (SQLException e) {
			handleSQLiteException("Error saving counter " + counter, e);
		}
	}

	@Override
	public void update(Counter counter) {
		try {
			new CounterDbAdapter().open().update(counter);
		} catch (SQLException e) {
			handleSQLiteException("Error updating counter " + counter, e);
		}
	}

	@Override
	public void deleteByTaskIdNamespaceAndName(String taskId, String namespace, String name) {
		try {
			new CounterDbAdapter().open().deleteByTaskIdNamespaceAndName(taskId, namespace, name);
		} catch (SQLException e) {
			handleSQLiteException("Error deleting counter " + name + " of task " + taskId, e);
		}
	}

	@Override
	public void deleteByTaskIdAndNamespace(String taskId, String namespace) {
		try {
			new CounterDbAdapter().open().deleteByTaskIdAndNamespace(taskId, namespace);
		} catch (SQLException e) {
			handleSQLiteException("Error deleting the counters of task " + taskId, e);
		}
	}

	@Override
	public void deleteByTaskId(String taskId) {
		try {
			new CounterDbAdapter().open().deleteByTaskId(taskId);
		} catch (SQLException e) {
			handleSQLiteException("Error deleting the counters of task " + taskId, e);
		}
	}

	/**
	 * Builds a counter from the task id, namespace, name and value columns, in that argument
	 * order; the value is read as a double.
	 */
	private static Counter toCounter(Cursor cursor) {
		return new Counter(cursor.getString(cursor.getColumnIndexOrThrow(CounterDbAdapter.COL_TASK_ID)),
				cursor.getString(cursor.getColumnIndexOrThrow(CounterDbAdapter.COL_COUNTER_NAMESPACE)),
				cursor.getString(cursor.getColumnIndexOrThrow(CounterDbAdapter.COL_COUNTER_NAME)),
				cursor.getDouble(cursor.getColumnIndexOrThrow(CounterDbAdapter.COL_COUNTER_VALUE)));
	}
}
