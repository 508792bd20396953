/*
 * Stores and searches auto completion lists in SQLite, one table per list, with a registration row
 * holding the entry type and value count. A read first picks the owner of the list: the task if it
 * has its own registration, else the questionnaire. It then reads the registration and asks
 * AclDbAdapter for a cursor chosen by the filter and search flags. collect turns the rows into
 * entries. A store reads the externalized entries until end of stream and replaces the old table
 * and registration in one transaction.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.IElementChecker;
import de.dalvorio.mQuest.base.businesslogic.acl.SQLFilter;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.core.mese.persist.strlst.SLMultiColumnObject;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.AclManagementDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Auto completion lists (ACLs) in FTS3 tables, one per questionnaire, task and list
 * ({@link AclDbAdapter}), registered in the table acl_management with their entry type. A list is
 * read from its stored form: the externalized entries, one after the other; the file name tells the
 * entry type (".macl" multi column, ".iacl" traffic data, else key and value).
 */
public class AutoCompletionSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IAutoCompletionDAO {

	/**
	 * Task key of the lists that belong to the questionnaire itself. It is used in table names,
	 * while registrations store a null task id for it.
	 */
	private static final String NO_TASK = "- none -";
	/**
	 * Matches a bracketed variable such as [Q3]; group 1 is the name without brackets.
	 */
	private static final Pattern SQL_FILTER_VARIABLE = Pattern.compile("\\[([^\\]]+)\\]");

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(AutoCompletionSQLiteDaoImpl.class.getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	@Override
	public IAclBaseObject[] getAutoCompletionListEntries(String taskId, String qnnaireId, String aclName, boolean internAcl,
			String filter, int limit, IElementChecker elementChecker, SQLFilter sqlFilter, boolean distinct,
			boolean searchInKeys, boolean fullTextSearch, boolean extendedFullTextSearch,
			List<SubstitutionRule> substitutions, String orderByClause) {
		Cursor cursor = null;
		try {
			// taskId is replaced by the list owner, so a task without its own list reads the
			// questionnaire's list.
			taskId = listOwner(taskId, qnnaireId, aclName);
			int[] info = getAclInfo(taskId, qnnaireId, aclName);
			// A list registered for neither the task nor the questionnaire gives an empty result,
			// while an SQL failure below gives null.
			if (info == null) {
				return new IAclBaseObject[0];
			}
			AclDbAdapter adapter = new AclDbAdapter(task(taskId), qnnaireId, tableAclName(aclName), substitutions);
			String where = resolveSqlFilter(sqlFilter);
			// An empty filter lists all rows. Otherwise the entry type decides first, then the
			// extended full text flag, then plain full text, with a prefix search last.
			if (filter == null || filter.length() == 0) {
				cursor = adapter.fetchAllEntries(where, limit, orderByClause);
			} else if (info[0] > 200) {
				// traffic rows (ride, route, stop) carry no normalized key: the filter is their exact key
				cursor = adapter.fetchEntriesEqualsWith(filter, where, limit);
			} else if (extendedFullTextSearch) {
				cursor = adapter.fetchEntriesMatchingExtended(filter, where, limit);
			} else if (fullTextSearch) {
				cursor = adapter.fetchEntriesMatching(filter, where, limit);
			} else {
				cursor = adapter.fetchEntriesStartingWith(filter, where, limit);
			}
			// The limit is applied again in collect, after the element checker and the distinct
			// filter have dropped rows.
			return collect(adapter, cursor, info, elementChecker, distinct, limit);
		} catch (SQLException e) {
			handleSQLiteException("Error searching ACL " + aclName + " of " + qnnaireId, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	@Override
	public IAclBaseObject[] getAccurateACLEntry(String taskId, String qnnaireId, String aclName, String key,
			boolean internAcl, IElementChecker elementChecker, SQLFilter sqlFilter, List<SubstitutionRule> substitutions,
			boolean distinct, int limit) {
		Cursor cursor = null;
		try {
			taskId = listOwner(taskId, qnnaireId, aclName);
			int[] info = getAclInfo(taskId, qnnaireId, aclName);
			if (info == null) {
				return new IAclBaseObject[0];
			}
			AclDbAdapter adapter = new AclDbAdapter(task(taskId), qnnaireId, tableAclName(aclName), substitutions);
			cursor = adapter.fetchEntry(key, resolveSqlFilter(sqlFilter));
			return collect(adapter, cursor, info, elementChecker, distinct, limit);
		} catch (SQLException e) {
			handleSQLiteException("Error reading ACL " + aclName + " of " + qnnaireId, e);
		} finally {
			closeCursor(cursor);
		}
		return null;
	}

	private IAclBaseObject[] collect(AclDbAdapter adapter, Cursor cursor, int[] info, IElementChecker elementChecker,
			boolean distinct, int limit) {
		List<IAclBaseObject> entries = new ArrayList<IAclBaseObject>();
		Set<String> keys = new HashSet<String>();
		if (cursor != null) {
			// do-while: the current row is loaded before any moveToNext, so a non-null cursor must
			// already be on its first row.
			do {
				IAclBaseObject entry = adapter.loadAclObject(cursor, info[0], info[1]);
				// A checker that rejects an entry, or a key already seen when distinct is set,
				// skips the row without counting it toward the limit.
				if ((elementChecker == null || elementChecker.check(entry)) && (!distinct || keys.add(entry.getKey()))) {
					entries.add(entry);
				}
			} while ((limit <= 0 || entries.size() < limit) && cursor.moveToNext());
		}
		return entries.toArray(new IAclBaseObject[entries.size()]);
	}

	@Override
	public void storeAutoCompletionList(String taskId, String qnnaireId, String aclName, InputStream data,
			List<SubstitutionRule> substitutions) throws IOException {
		List<StrListRSObj> entries = new ArrayList<StrListRSObj>();
		StrListRSObj template = templateOf(aclName);
		DataInputStream in = new DataInputStream(data);
		try {
			// The stream holds no count. Reading stops at the EOFException, and an entry cut off
			// by it is never added.
			while (true) {
				StrListRSObj entry = template.getNewObj();
				entry.internalize(in);
				entries.add(entry);
			}
		} catch (EOFException endOfList) {
			// all entries read
		}
		// An empty multi-column list gets zero columns, so its registration records 0 values.
		if (entries.isEmpty() && template instanceof SLMultiColumnObject) {
			((SLMultiColumnObject) template).setColumns(new String[0]);
		}
		IAclBaseObject first = entries.isEmpty() ? template : entries.get(0);
		// Single-value types count as 1 value. A multi-column list counts the columns of its first
		// entry.
		int numOfValues = first instanceof SLMultiColumnObject ? ((SLMultiColumnObject) first).getColumns().length : 1;

		SQLiteDatabase db = getDb();
		db.beginTransaction();
		// The old table and registration are removed inside the same transaction. If an
		// SQLException skips setTransactionSuccessful, endTransaction rolls back and the previous
		// list remains.
		try {
			deleteAcl(taskId, qnnaireId, aclName);
			AclDbAdapter adapter = new AclDbAdapter(task(taskId), qnnaireId, tableAclName(aclName), substitutions);
			adapter.createAclTable(first);
			for (StrListRSObj entry : entries) {
				adapter.addAclEntry(entry, true);
			}
			new AclManagementDbAdapter().open().insertAcl(preparedTaskId(taskId), qnnaireId, tableAclName(aclName),
					first.getType(), numOfValues);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			handleSQLiteException("Error storing ACL " + aclName + " of " + qnnaireId, e);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void storeAutoCompletionLists(String qnnaireId, Map<String, byte[]> lists) throws IOException {
		// Each map key is a list name. The lists are stored for the questionnaire, not for a task,
		// and without substitutions.
		for (Map.Entry<String, byte[]> list : lists.entrySet()) {
			storeAutoCompletionList(NO_TASK, qnnaireId, list.getKey(), new ByteArrayInputStream(list.getValue()), null);
		}
	}

	@Override
	public void deleteAcl(String taskId, String qnnaireId, String aclName) {
		try {
			// Table names use task(), where null becomes NO_TASK. The registration uses
			// preparedTaskId(), where both become null.
			SQLiteDbAccess.getInstance().dropTableIfExists(
					AclDbAdapter.getAclTableName(task(taskId), qnnaireId, tableAclName(aclName)));
			new AclManagementDbAdapter().open().deleteAcl(preparedTaskId(taskId), qnnaireId, tableAclName(aclName));
		} catch (SQLException e) {
			handleSQLiteException("Error deleting ACL " + aclName + " of " + qnnaireId, e);
		}
	}

	@Override
	public void deleteAcl(String qnnaireId, String aclName) {
		deleteAcl(NO_TASK, qnnaireId, aclName);
	}

	/**
	 * Removes the registrations of lists whose table is gone.
	 */
	@Override
	public void cleanUp() {
		try {
			// Rebuilds each registration's table name in SQL. Example: questionnaire "my-q.1", a
			// null task id and list Cities give acl_my_q_1_Cities, because a null task makes the
			// ifnull part empty. A registration is deleted when sqlite_master has no table of that
			// name.
			getDb().delete(AclManagementDbAdapter.DB_ACL_MANAGEMENT_TABLE, "'acl_' || replace(replace(replace("
					+ AclManagementDbAdapter.COL_QNNAIRE_NAME + ", '.', '_'), '-', '_'), ' ', '_') || '_' || ifnull("
					+ AclManagementDbAdapter.COL_TASK_ID + " || '_', '') || " + AclManagementDbAdapter.COL_ACL_NAME
					+ " NOT IN (SELECT name FROM sqlite_master WHERE type='table')", null);
		} catch (SQLException e) {
			handleSQLiteException("Error cleaning up the ACL registrations", e);
		}
	}

	/**
	 * @return the task, if it holds a list of that name, else the questionnaire (NO_TASK), whose lists all its tasks read
	 */
	private String listOwner(String taskId, String qnnaireId, String aclName) {
		// A null taskId is looked up like NO_TASK, because preparedTaskId maps both to null.
		return getAclInfo(taskId, qnnaireId, aclName) == null ? NO_TASK : taskId;
	}

	/**
	 * @return entry type and number of values of the stored list, or null if it is not stored
	 */
	private int[] getAclInfo(String taskId, String qnnaireId, String aclName) {
		// The values are read from the cursor's current row, so a returned cursor must already be
		// positioned on it. The cursor is closed in every case.
		Cursor cursor = new AclManagementDbAdapter().open().fetchAcl(preparedTaskId(taskId), qnnaireId, tableAclName(aclName));
		if (cursor == null) {
			return null;
		}
		try {
			return new int[] { cursor.getInt(cursor.getColumnIndexOrThrow(AclManagementDbAdapter.COL_ACL_TYPE)),
					cursor.getInt(cursor.getColumnIndexOrThrow(AclManagementDbAdapter.COL_NUM_VALUES)) };
		} finally {
			cursor.close();
		}
	}

	/**
	 * Replaces each [variable] of the filter definition by its value (global variables start with G).
	 */
	private static String resolveSqlFilter(SQLFilter sqlFilter) {
		if (sqlFilter == null || sqlFilter.getAclSqlFilterDef() == null) {
			return null;
		}
		// Example: definition "city = '[Q3]'" with Q3 resolving to O'Hara becomes "city =
		// 'O''Hara'".
		Matcher matcher = SQL_FILTER_VARIABLE.matcher(sqlFilter.getAclSqlFilterDef());
		StringBuffer where = new StringBuffer();
		while (matcher.find()) {
			String variable = matcher.group(1);
			// A variable starting with G goes to the questionnaire resolver when no global
			// resolver is set. With neither resolver the value becomes the text "null".
			Object value = variable.startsWith("G") && sqlFilter.getGvVarResolver() != null
					? sqlFilter.getGvVarResolver().solveVar(variable)
					: sqlFilter.getQuestVarResolver() != null ? sqlFilter.getQuestVarResolver().solveVarAsText(variable) : null;
			// quoteReplacement keeps a $ or backslash in a value from being read as a group
			// reference by appendReplacement.
			matcher.appendReplacement(where, Matcher.quoteReplacement(String.valueOf(value).replace("'", "''")));
		}
		matcher.appendTail(where);
		return where.toString();
	}

	private static StrListRSObj templateOf(String aclName) {
		// The extension is checked case-insensitively. For .iacl, the original name is passed on
		// so the traffic type can be chosen from it.
		String name = aclName.toLowerCase();
		if (name.endsWith(".macl")) {
			return new SLMultiColumnObject();
		}
		return name.endsWith(".iacl") ? StrListRSObj.getAclObjectType(aclName) : new StrListStringRSObj();
	}

	private static String task(String taskId) {
		return taskId == null ? NO_TASK : taskId;
	}

	private static String preparedTaskId(String taskId) {
		return taskId == null || NO_TASK.equals(taskId) ? null : AclBL.getPreparedTaskId(taskId);
	}

	/**
	 * The list name, without the extension .iacl of the traffic lists, as part of its table name: the traffic lists
	 * stored as e.g. RideIdRideNameRouteId.iacl are read as RideIdRideNameRouteId.
	 */
	private static String tableAclName(String aclName) {
		// Each dot, hyphen and space becomes an underscore after a final .iacl is removed. For
		// example, "my list-1.acl" becomes my_list_1_acl.
		return aclName.replaceAll("(?i)\\.iacl$", "").replaceAll("(\\.)|(-)|( )", "_");
	}
}
