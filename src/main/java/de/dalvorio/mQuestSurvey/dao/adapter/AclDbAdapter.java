package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.acl.SubstitutionRule;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.mese.persist.strlst.SLMultiColumnObject;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRideObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLRouteObject;
import de.dalvorio.mQuest.core.traffic.persist.ridedata.SLStopObject;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuest.traffic.model.RideListEntry;
import de.dalvorio.mQuest.traffic.model.RouteListEntry;
import de.dalvorio.mQuest.traffic.model.StopListEntry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * Wraps one FTS3 virtual table per ACL name, task and locale. Each row holds a key, the values
 * value_0 to value_n and key_normalized, which the text searches run against. The constructor
 * opens the database, so every instance holds it open.
 */
public class AclDbAdapter extends AbstractDbAdapter {

	private static final String ACL_TABLE_NAME_PREFIX = "acl_";
	private static final String SQL_CREATE_TABLE_1 = "CREATE VIRTUAL TABLE ";
	private static final String SQL_CREATE_TABLE_2 = " USING fts3";
	/**
	 * Each dot, hyphen or space in the ACL name becomes an underscore so the name can be used as a
	 * table name, e.g. "city-list.v2" -> "city_list_v2".
	 */
	private static final String ACL_TABLE_NAME_REPLACEMENT_REGEX = "(\\.)|(-)|( )";

	public static final String COL_KEY = "key";
	public static final String COL_KEY_NORMALIZED = "key_normalized";
	public static final String COL_VALUE_PREFIX = "value_";

	private final String aclTableName;
	private final List<SubstitutionRule> substitutionMapping;

	private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor("AclDbAdapter");

	/**
	 * 
	 * @param taskId
	 *            The ID of the task that holds the ACL-table
	 * @param aclName
	 *            The name of the ACL file (without extension)
	 * @param localeLanguage
	 *            The language of current locale (as ISO-639-1 code)
	 * @param substitutionMapping
	 *            Rules applied when normalizing keys
	 */
	public AclDbAdapter(String taskId, String aclName, String localeLanguage,
			List<SubstitutionRule> substitutionMapping) {
		// The mapping must be set before any key is normalized, because normalizeString iterates
		// over it.
		this.aclTableName = getAclTableName(taskId, aclName, localeLanguage);
		this.substitutionMapping = this.initializeMapping(substitutionMapping);
		super.openDatabase();
	}

	/**
	 * Returns an unique name to the task and chapter variable
	 * 
	 * @param aclName
	 *            The name of the ACL file (without extension)
	 * @param localeLanguage
	 *            The language of current locale (as ISO-639-1 code)
	 * @return The name of the ACL table
	 */
	public static String getAclTableName(String aclName, String localeLanguage) {
		// Passes the marker text that the three-argument overload compares against, after
		// preparing the task id, to decide whether to leave out the task affix.
		return getAclTableName("- none -", aclName, localeLanguage);
	}

	/**
	 * Returns an unique name to the task and chapter variable
	 * 
	 * @param taskId
	 *            The ID of the task that holds the ACL-table
	 * @param aclName
	 *            The name of the ACL file (without extension)
	 * @param localeLanguage
	 *            The language of current locale (as ISO-639-1 code)
	 * @return The name of the ACL table
	 */
	public static String getAclTableName(String taskId, String aclName, String localeLanguage) {
		String currentTableName = aclName.replaceAll(ACL_TABLE_NAME_REPLACEMENT_REGEX, "_");
		taskId = AclBL.getPreparedTaskId(taskId);
		// The task affix is left out only when the prepared task id equals "- none -". Example:
		// aclName "a.b", prepared task "t1", locale "de" gives "acl_a_b_t1_de"; without a task it
		// gives "acl_a_b_de".
		String taskIdAffix = !"- none -".equals(taskId) ? taskId + "_" : "";
		String localeLanguageAffix = localeLanguage;
		return ACL_TABLE_NAME_PREFIX + currentTableName + "_" + taskIdAffix + localeLanguageAffix;
	}

	/**
	 * Keeps only the rules that can be applied. Each rule is tried once on sample text, and a rule
	 * that throws PatternSyntaxException is logged and dropped. A null or empty list gives an
	 * empty result, and normalization then does only NFC and lower-casing. The input order is
	 * kept, since the rules run in sequence.
	 */
	private List<SubstitutionRule> initializeMapping(List<SubstitutionRule> substitutionMapping) {
		List<SubstitutionRule> result = new ArrayList<SubstitutionRule>();

		if (null != substitutionMapping && !substitutionMapping.isEmpty()) {
			for (SubstitutionRule current : substitutionMapping) {
				try {
					current.apply("Lorem ipsum");
					result.add(current);
				} catch (PatternSyntaxException psex) {
					String msg = String.format("Ignoring substitution-rule [%s -> %s] due to error: %s",
							current.getKey(), current.getReplacement(), psex.getMessage());
					log.error(msg);
				}
			}
		}
		return result;
	}

	/**
	 * Creates a new table for working with autocomplete input data
	 * 
	 * @param templateObj
	 *            Any implementing object of the dedicated IAclBaseObject
	 *            constant that marks the type of the entry
	 */
	public void createAclTable(IAclBaseObject templateObj) {
		String sql = this.getCreateAclTableStmt(templateObj);
		super.getDb().execSQL(sql);
	}

	/**
	 * Builds "CREATE VIRTUAL TABLE <name> USING fts3(key, value_0, ..., key_normalized);". Type
	 * 102 takes the column count of the template, 201 six, 202 two, and every other type one. The
	 * counts must match what the insert and load methods write and read for the same type.
	 */
	private String getCreateAclTableStmt(IAclBaseObject templateObj) {
		StringBuffer result = new StringBuffer();
		int numOfValues = 1;

		result.append(SQL_CREATE_TABLE_1).append(this.aclTableName).append(" USING fts3(" + COL_KEY + ", ");

		switch (templateObj.getType()) {
		case 102: // multiple values
			numOfValues = ((SLMultiColumnObject) templateObj).getColumns().length;
			break;
		case 201: // traffic ride entry
			numOfValues = 6;
			break;
		case 202: // traffic route entry
			numOfValues = 2;
		}

		this.buildAclCreateTableStmt(numOfValues, result);

		return result.append(");").toString();
	}

	/**
	 * Value columns are appended in index order, followed by key_normalized. Example for 2 values:
	 * "value_0, value_1, key_normalized".
	 */
	private void buildAclCreateTableStmt(int numOfValues, StringBuffer result) {
		for (int i = 0; i < numOfValues; i++) {
			result.append(COL_VALUE_PREFIX + Integer.toString(i) + ", ");
		}
		result.append(COL_KEY_NORMALIZED);
	}

	/**
	 * Inserts a new data row into the ACL-table
	 * 
	 * @param newEntry
	 *            The object which shall be inserted into the ACL-table.
	 * @param throwOnError
	 *            Pass <i>true</i> if an <code>android.database.SQLException</code>
	 *            shall be thrown in case of duplicate data entries (to prevent
	 *            duplicate entries).
	 * @return The ID of the newly inserted row of data
	 */
	public long addAclEntry(IAclBaseObject newEntry, boolean throwOnError) {
		// The type dispatch here must agree with getCreateAclTableStmt and loadAclObject. An entry
		// of an unlisted type is cast to StrListStringRSObj. With throwOnError false, a failed
		// insert returns -1 instead of throwing.
		long result = 0;

		switch (newEntry.getType()) {
		default:
			result = this.insertDefaultKeyValueEntry(newEntry, throwOnError);
			break;
		case 102: // multiple values
			result = this.insertMultiValueEntry(newEntry, throwOnError);
			break;
		case 201: // traffic ride entry
			result = this.insertTrafficRideEntry(newEntry, throwOnError);
			break;
		case 202: // traffic route entry
			result = this.insertTrafficRouteEntry(newEntry, throwOnError);
			break;
		case 203: // traffic stop entry
			result = this.insertTrafficStopEntry(newEntry, throwOnError);
			break;
		}

		return result;
	}

	/**
	 * key_normalized is filled only here, that is, for default and multi-value rows. Traffic rows
	 * are stored without it, so the searches on key_normalized do not return them.
	 */
	private ContentValues getContentValuesForKey(String key) {
		String normalizedKey = this.normalizeString(key);
		ContentValues values = new ContentValues();
		values.put(COL_KEY, key);
		values.put(COL_KEY_NORMALIZED, normalizedKey);
		return values;
	}

	private long insertAclEntry(ContentValues values, boolean throwOnError) {

		if (throwOnError) {
			return super.getDb().insertOrThrow(this.aclTableName, null, values);
		} else {
			return super.getDb().insert(this.aclTableName, null, values);
		}
	}

	private long insertDefaultKeyValueEntry(IAclBaseObject newEntry, boolean throwOnError) {
		StrListStringRSObj typedEntry = (StrListStringRSObj) newEntry;

		ContentValues values = this.getContentValuesForKey(typedEntry.getKey());
		values.put(COL_VALUE_PREFIX + Integer.toString(0), typedEntry.getString());

		return this.insertAclEntry(values, throwOnError);
	}

	private long insertMultiValueEntry(IAclBaseObject newEntry, boolean throwOnError) {
		SLMultiColumnObject typedEntry = (SLMultiColumnObject) newEntry;

		ContentValues values = this.getContentValuesForKey(typedEntry.getKey());

		int idx = 0;
		for (String entry : typedEntry.getColumns()) {
			values.put(COL_VALUE_PREFIX + Integer.toString(idx), entry);
			idx++;
		}

		return this.insertAclEntry(values, throwOnError);
	}

	private long insertTrafficRideEntry(IAclBaseObject newEntry, boolean throwOnError) {
		SLRideObject typedEntry = (SLRideObject) newEntry;

		RideListEntry ride = typedEntry.getRide();

		ContentValues values = new ContentValues();
		values.put(COL_KEY, ride.getRideId());
		values.put(COL_VALUE_PREFIX + "0", ride.getRideName());
		values.put(COL_VALUE_PREFIX + "1", ride.getRouteId());
		values.put(COL_VALUE_PREFIX + "2", ride.getBlockId());
		// The ride start is stored as epoch milliseconds in text form; loadTrafficRideAclObject
		// parses it back.
		values.put(COL_VALUE_PREFIX + "3", String.valueOf(ride.getRideStart().getTime()));
		values.put(COL_VALUE_PREFIX + "4", ride.getDaytypeId());
		values.put(COL_VALUE_PREFIX + "5", String.valueOf(ride.getNextDay()));

		return this.insertAclEntry(values, throwOnError);
	}

	private long insertTrafficRouteEntry(IAclBaseObject newEntry, boolean throwOnError) {
		SLRouteObject typedEntry = (SLRouteObject) newEntry;

		RouteListEntry route = typedEntry.getRoute();

		ContentValues values = new ContentValues();
		values.put(COL_KEY, route.getRouteId());
		values.put(COL_VALUE_PREFIX + "0", route.getStopId());
		values.put(COL_VALUE_PREFIX + "1", String.valueOf(route.getStopIndex()));

		return this.insertAclEntry(values, throwOnError);
	}

	private long insertTrafficStopEntry(IAclBaseObject newEntry, boolean throwOnError) {
		SLStopObject typedEntry = (SLStopObject) newEntry;

		StopListEntry stop = typedEntry.getStop();

		ContentValues values = new ContentValues();
		values.put(COL_KEY, stop.getStopId());
		values.put(COL_VALUE_PREFIX + "0", stop.getStopName());

		return this.insertAclEntry(values, throwOnError);
	}

	/**
	 * Returns a cursor over entries in the ACL-table, ordered by the specified
	 * sortColumn
	 * 
	 * @param filter
	 *            SQL 'where' clause used for filtering data entries according
	 *            to the values of their columns
	 * @param limit
	 *            The maximum number of rows that shall be returned by this
	 *            query. A value smaller than zero will be counted as having no
	 *            limit (thus receiving all rows).
	 * @param sortColumn
	 *            All columns of ACL-table entries will be ordered by this
	 *            column
	 * @return Cursor over the matching entries in the ACL-table
	 */
	public Cursor fetchAllEntries(String filter, int limit, String sortColumn) {
		// An empty or null filter becomes null, so the query has no WHERE clause. A null
		// sortColumn gives no ORDER BY.
		String preparedFilter = StringUtil.isNullOrEmptyString(filter) ? null : filter;

		// A limit of zero also means no limit, not only a negative one.
		String maxRows = this.getLimitClause(limit);

		Cursor result = super.getDb().query(this.aclTableName, null, preparedFilter, null, null, null, sortColumn,
				maxRows);

		return this.getPreparedCursor(result);
	}

	/**
	 * Fetches all data rows where the provided value exactly matches values in
	 * the key-column (it's possible that no row matches the provided key or
	 * entries of exactly one, or of more rows match the key).
	 * 
	 * @param exactValue
	 *            Search data rows for exact matches of this value in the
	 *            key-column
	 * @param filter
	 *            SQL 'where' clause used to filter the data according to the
	 *            values of the columns
	 * @param limit
	 *            The maximum number of rows that shall be returned by this query.
	 *            A value smaller than zero will be counted as having no limit
	 *            (thus receiving all rows which match the key).
	 * @return A Cursor over all data entries that match the provided value.
	 */
	public Cursor fetchEntriesEqualsWith(String exactValue, String filter, int limit) {
		// The filter is appended as " AND <filter>" after the key condition. A null exactValue
		// becomes the literal text "null" through String.valueOf.
		String preparedFilter = this.getPreparedSqlFilter(filter);
		String maxRows = this.getLimitClause(limit);
		String whereColumn = COL_KEY;
		// single quotes are doubled to keep the value inside the SQL literal
		String whereExactValue = String.valueOf(exactValue).replace("'", "''");
		String where = whereColumn + "='" + whereExactValue + "'" + preparedFilter;

		String[] columns = null;
		String[] whereArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitClause = maxRows;
		Cursor result = super.getDb().query(this.aclTableName, columns, where, whereArgs, groupBy, having, orderBy,
				limitClause);

		return this.getPreparedCursor(result);
	}

	/**
	 * Fetches all data rows where the provided prefix occurs in the beginning of
	 * words in the key-column (only one case is handled: the cases of the
	 * prefix and the words are uppercase or lowercase; no mixing!).<br />
	 * The matching is always case-insensitive (which means that passing
	 * uppercase <i>and</i> lowercase words and prefixes (e.g. 'FR', 'fr' and 'Fr')
	 * will return the same result set.
	 * 
	 * @param prefix
	 *            Search data rows for matches where the provided value occurs in
	 *            the beginning of one or more words in the key-column
	 * @param filter
	 *            SQL 'where' clause used to filter the data according to the
	 *            values of the columns
	 * @param limit
	 *            The maximum number of rows that shall be returned by this query.
	 *            A value smaller than zero will be counted as having no limit
	 *            (thus receiving all rows which match the prefix).
	 * @return A Cursor over all data entries that match the provided prefix.
	 */
	public Cursor fetchEntriesStartingWith(String prefix, String filter, int limit) {
		// The prefix must not be null. Prefixes of two or more characters use an FTS MATCH ANDed
		// with a LIKE on the start of the column; a single character uses only the LIKE. Example
		// "Fr" -> key_normalized MATCH '"^fr*" OR "^FR*"' AND (key_normalized LIKE 'fr%' ESCAPE
		// '\' OR key_normalized LIKE 'FR%' ESCAPE '\').
		final String ESCAPE_CHAR = "\\"; // single backslash char
		final String QUOTE_SQL = "'";
		String strPrefix = prefix;
		String normalizedKeyColumn = COL_KEY_NORMALIZED;

		String preparedFilter = this.getPreparedSqlFilter(filter);
		String maxRows = this.getLimitClause(limit);

		String where = null;

		if (strPrefix.length() > 1) {
			String fullPrefix = this.normalizeString(strPrefix);
			// single quotes are doubled for the LIKE literals
			String likePrefix = fullPrefix.replaceAll("'", "''");
			// Quotes become spaces for the MATCH phrase. likePrefix was taken just before this, so
			// the LIKE part keeps the doubled quotes; swapping these two lines changes the LIKE
			// text.
			fullPrefix = fullPrefix.replaceAll("[\"']", " ");
			String fullPrefixLowercase = fullPrefix.toLowerCase();
			String fullPrefixUppercase = fullPrefix.toUpperCase();

			String prefixUppercase = " OR \"^" + fullPrefixUppercase + "*\"";
			StringBuffer matchingTextPart = new StringBuffer(new StringBuilder().append(normalizedKeyColumn)
					.append(" MATCH ").append(QUOTE_SQL).append("\"^").append(fullPrefixLowercase).append("*\"")
					.append(prefixUppercase).append(QUOTE_SQL).append(" AND ").toString());

			StringBuilder matchingLikePart = new StringBuilder();
			matchingLikePart.append(matchingTextPart);
			String conditionLowercase = normalizedKeyColumn + " LIKE " + QUOTE_SQL + likePrefix.toLowerCase() + "%"
					+ QUOTE_SQL + " ESCAPE " + QUOTE_SQL + ESCAPE_CHAR + QUOTE_SQL;
			String conditionUppercase = normalizedKeyColumn + " LIKE " + QUOTE_SQL + likePrefix.toUpperCase() + "%"
					+ QUOTE_SQL + " ESCAPE " + QUOTE_SQL + ESCAPE_CHAR + QUOTE_SQL;
			matchingLikePart.append("(").append(conditionLowercase).append(" OR ").append(conditionUppercase)
					.append(")");

			where = new StringBuilder().append(matchingLikePart).append(preparedFilter).toString();
		} else {
			// escapeQuery doubles quotes and escapes % and _ with a backslash, which matches the
			// ESCAPE '\' clause below.
			String cleanText = this.escapeQuery(prefix);
			String cleanTextLowercase = cleanText.toLowerCase();
			String cleanTextUppercase = cleanText.toUpperCase();

			StringBuffer condition = new StringBuffer().append(" ").append("(");
			condition.append(normalizedKeyColumn).append(" LIKE ").append(QUOTE_SQL);
			condition.append(cleanTextLowercase).append("%").append(QUOTE_SQL);
			condition.append(" ESCAPE ").append(QUOTE_SQL).append(ESCAPE_CHAR).append(QUOTE_SQL);
			condition.append(" OR ");
			condition.append(normalizedKeyColumn).append(" LIKE ").append(QUOTE_SQL);
			condition.append(cleanTextUppercase).append("%").append(QUOTE_SQL);
			condition.append(" ESCAPE ").append(QUOTE_SQL).append(ESCAPE_CHAR).append(QUOTE_SQL);
			condition.append(")");

			where = new StringBuilder().append(condition).append(preparedFilter).toString();
		}

		String[] columns = null;
		String[] whereArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limitClause = maxRows;
		Cursor result = super.getDb().query(this.aclTableName, columns, where, whereArgs, groupBy, having, orderBy,
				limitClause);

		return this.getPreparedCursor(result);
	}

	/**
	 * Fetches one specific data entry from the ACL-table
	 * 
	 * @param key
	 *            The unique identifier which is used for that entry
	 * @param filter
	 *            SQL 'where' clause used to filter the data according to the
	 *            values of the columns
	 * @return A Cursor over the data entry, which matches the provided ID
	 */
	public Cursor fetchEntry(String key, String filter) {
		return this.fetchExactHit(COL_KEY, key, filter);
	}

	/**
	 * Fetches one specific data entry from the ACL-table
	 * 
	 * @param value
	 *            The value of the entry in the specified column
	 * @param columnIndex
	 *            The index of the column that shall be searched for matching
	 *            values
	 * @param filter
	 *            SQL 'where' clause used to filter the data according to the
	 *            values of the columns
	 * @return A cursor over the data entry on the column
	 */
	public Cursor fetchEntryByValue(String value, int columnIndex, String filter) {
		// columnIndex selects value_<columnIndex>. It must be below the value count the table was
		// created with, or the query fails on an unknown column.
		return this.fetchExactHit(COL_VALUE_PREFIX + Integer.toString(columnIndex), value, filter);
	}

	private Cursor fetchExactHit(String whereColumn, String exactValue, String filter) {
		String[] projection = null;
		// The value is bound as an argument, but it is compared with LIKE. SQLite then compares
		// ASCII letters case-insensitively, and % or _ in the value act as wildcards. No limit is
		// applied.
		String selection = whereColumn + " LIKE ?";
		String[] selectionArgs = new String[] { exactValue };

		String preparedFilter = this.getPreparedSqlFilter(filter);

		final String sortOrder = null;
		final String groupBy = null;
		final String having = null;

		Cursor result = super.getDb().query(this.aclTableName, projection, selection + preparedFilter, selectionArgs,
				groupBy, having, sortOrder);

		return this.getPreparedCursor(result);
	}

	/**
	 * Null or empty gives "", otherwise " AND <filter>", ready to append to an existing condition.
	 */
	private String getPreparedSqlFilter(String filter) {
		return !StringUtil.isNullOrEmptyString(filter) ? " AND " + filter : "";
	}

	/**
	 * Escaping runs before normalization, so the substitution rules see the already escaped text.
	 */
	private String escapeQuery(String unescapedValue) {
		String result = unescapedValue;
		result = result.replaceAll("'", "''");
		result = result.replaceAll("%", "\\\\%");
		result = result.replaceAll("_", "\\\\_");
		result = this.normalizeString(result);
		return result;
	}

	/**
	 * Example: 20 -> "20"; 0 or -1 -> null, which the query treats as no LIMIT.
	 */
	private String getLimitClause(int limit) {
		return limit > 0 ? Integer.toString(limit) : null;
	}

	/**
	 * NFC composes decomposed characters, e.g. "e" plus a combining acute becomes "é", so stored
	 * and searched keys compare alike. toLowerCase uses the default locale. The rules run in list
	 * order, each on the previous output. Stored keys and queries go through this same function,
	 * so changing the rules leaves existing rows normalized the old way.
	 */
	private String normalizeString(String originalString) {
		String result = Normalizer.normalize(originalString, Normalizer.Form.NFC).toLowerCase();

		for (SubstitutionRule currentRule : this.substitutionMapping) {
			result = currentRule.apply(result);
		}

		return result;
	}

	/**
	 * Fetches all data rows where the provided text matches values in the keyColumn (fetches entries where the pattern
	 * occurs at any position in the value).<br />
	 * 
	 * @param text
	 *            Search data rows for matches where the provided value occurs at any position in the key-column
	 * 
	 * @param filter
	 *            SQL 'where' clause used to filter the data according to the values of the columns
	 * 
	 * @param limit
	 *            The maximum number of rows that shall be returned by this query. A value smaller than zero will be
	 *            counted as having no limit (thus receiving all rows which match the text).
	 * 
	 * @return A Cursor over all data entries that match the provided text.
	 */
	public Cursor fetchEntriesMatching(String text, String filter, int limit) {
		String where = null;

		String preparedFilter = this.getPreparedSqlFilter(filter);
		String maxRows = this.getLimitClause(limit);

		String cleanText = this.normalizeString(text);
		// Quotes become spaces before the text goes into the literal. Example "O'Brien" ->
		// key_normalized LIKE '%o brien%'.
		cleanText = cleanText.replaceAll("[\"']", " ");

		StringBuffer condition = new StringBuffer();

		condition.append(COL_KEY_NORMALIZED).append(" LIKE '%").append(cleanText).append("%'");

		where = condition + preparedFilter;

		String[] projection = null;
		String selection = where;
		String[] selectionArgs = null;
		final String groupBy = null;
		final String having = null;
		final String sortOrder = null;
		String limitClause = maxRows;

		Cursor result = super.getDb().query(this.aclTableName, projection, selection, selectionArgs, groupBy, having,
				sortOrder, limitClause);

		return this.getPreparedCursor(result);
	}

	/**
	 * Fetches all data rows where all the provided text matches values in the keyColumn but not sequentially (fetches
	 * entries where the pattern occurs at any position in the value). <br />
	 * 
	 * @param text
	 *            Search data rows for matches where each word of the provided value occurs at any position in the
	 *            key-column
	 * 
	 * @param filter
	 *            SQL 'where' clause used to filter the data according to the values of the columns
	 * 
	 * @param limit
	 *            The maximum number of rows that shall be returned by this query. A value smaller than zero will be
	 *            counted as having no limit (thus receiving all rows which match the text).
	 * 
	 * @return A Cursor over all data entries that match the provided text.
	 */
	public Cursor fetchEntriesMatchingExtended(String text, String filter, int limit) {
		String conditionSegment;
		String preparedFilter = this.getPreparedSqlFilter(filter);
		String maxRows = this.getLimitClause(limit);

		String cleanText = this.normalizeString(text);
		cleanText = cleanText.replaceAll("[\"']", " ");

		String where = "";
		// Splits on single spaces and skips segments shorter than two characters. The remaining
		// segments are ANDed, and each may occur anywhere. Example "new york a" -> key_normalized
		// LIKE '%new%' AND key_normalized LIKE '%york%'.
		String[] segments = cleanText.split(" ");
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].length() >= 2) {
				if (!StringUtil.isNullOrEmptyString(where) && (i > 0) && (i <= (segments.length - 1))) {
					where += " AND ";
				}
				conditionSegment = COL_KEY_NORMALIZED + " LIKE '%" + segments[i] + "%'";
				where += conditionSegment;
			}
		}

		// When no segment qualifies, LIKE '%' matches every row whose key_normalized is not null.
		if (TextUtils.isEmpty(where)) {
			where = COL_KEY_NORMALIZED + " LIKE '%'" + preparedFilter;
		} else {
			where += preparedFilter;
		}

		String[] projection = null;
		String selection = where;
		String[] selectionArgs = null;
		final String groupBy = null;
		final String having = null;
		final String sortOrder = null;
		String limitClause = maxRows;

		Cursor result = super.getDb().query(this.aclTableName, projection, selection, selectionArgs, groupBy, having,
				sortOrder, limitClause);

		return this.getPreparedCursor(result);
	}

	/**
	 * Loads an ACL-object from the provided cursor's content, for the specified
	 * entranceType
	 * 
	 * @param unloadedCursor
	 *            The cursor holding the object's data
	 * @param objectType
	 *            The type of ACL object which shall be loaded
	 * @param numOfValues
	 *            The number of values contained in the ACL object (in case of a
	 *            multi-column entry)
	 * @return The object that was loaded with the cursors content
	 */
	public IAclBaseObject loadAclObject(Cursor unloadedCursor, int objectType, int numOfValues) {
		// A null cursor gives null. The cursor must already be on a row. numOfValues is used only
		// for type 102, and a value above the created column count makes getColumnIndexOrThrow
		// throw.
		IAclBaseObject result = null;

		if (null != unloadedCursor) {

			switch (objectType) {
			default:
				result = this.loadDefaultAclObject(unloadedCursor);
				break;
			case 102: // multiple values
				result = this.loadMultiColumnAclObject(unloadedCursor, numOfValues);
				break;
			case 201: // traffic ride entry
				result = this.loadTrafficRideAclObject(unloadedCursor);
				break;
			case 202: // traffic route entry
				result = this.loadTrafficRouteAclObject(unloadedCursor);
				break;
			case 203: // traffic stop entry
				result = this.loadTrafficStopAclObject(unloadedCursor);
				break;
			}
		}

		return result;
	}

	private IAclBaseObject loadMultiColumnAclObject(Cursor unloadedCursor, int numOfValues) {
		String key = unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_KEY));
		List<String> columns = new ArrayList<String>();

		for (int i = 0; i < numOfValues; i++) {
			columns.add(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + Integer
					.toString(i))));
		}

		SLMultiColumnObject result = new SLMultiColumnObject();
		result.setKey(key);
		result.setColumns(columns.toArray(new String[columns.size()]));
		result.setValueIdxOfColumns(1);

		return result;
	}

	private IAclBaseObject loadDefaultAclObject(Cursor unloadedCursor) {
		String key = unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_KEY));
		String value = unloadedCursor.getString(unloadedCursor
				.getColumnIndexOrThrow(COL_VALUE_PREFIX + Integer.toString(0)));

		StrListStringRSObj result = new StrListStringRSObj();
		result.setKey(key);
		result.setString(value);

		return result;
	}

	private IAclBaseObject loadTrafficRideAclObject(Cursor unloadedCursor) {
		RideListEntry ride = new RideListEntry();

		ride.setRideId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_KEY)));

		ride.setRideName(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "0")));

		ride.setRouteId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "1")));

		ride.setBlockId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "2")));

		// Null or unparseable text falls back to Date(0), since Long.parseLong throws
		// NumberFormatException for both.
		String epoch = unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "3"));
		try {
			long value = Long.parseLong(epoch);
			ride.setRideStart(new Date(value));
		} catch (NumberFormatException nfex) {
			ride.setRideStart(new Date(0));
		}

		ride.setDaytypeId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "4")));

		// Integer.parseInt also throws NumberFormatException on null, so a missing value becomes
		// 0.
		String nextDay = unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "5"));
		try {
			int value = Integer.parseInt(nextDay);
			ride.setNextDay(value);
		} catch (NumberFormatException nfex) {
			ride.setNextDay(0);
		}

		SLRideObject result = new SLRideObject(ride);

		return result;
	}

	private IAclBaseObject loadTrafficRouteAclObject(Cursor unloadedCursor) {
		RouteListEntry route = new RouteListEntry();

		route.setRouteId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_KEY)));

		route.setStopId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "0")));

		String stopIndex = unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "1"));
		try {
			int value = Integer.parseInt(stopIndex);
			route.setStopIndex(value);
		} catch (NumberFormatException nfex) {
			route.setStopIndex(0);
		}

		SLRouteObject result = new SLRouteObject(route);

		return result;
	}

	private IAclBaseObject loadTrafficStopAclObject(Cursor unloadedCursor) {
		StopListEntry stop = new StopListEntry();

		stop.setStopId(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_KEY)));

		stop.setStopName(unloadedCursor.getString(unloadedCursor.getColumnIndexOrThrow(COL_VALUE_PREFIX + "0")));

		SLStopObject result = new SLStopObject(stop);

		return result;
	}

	/**
	 * Deletes the ACL table for the specified chapter variable in the specified task,
	 * as well as only for the corresponding locale; if it was created before.
	 * @param taskId
	 *            The ID of the task that holds the ACL-table
	 * @param aclName
	 *            The name of the ACL file (without extension)
	 * @param localeLanguage
	 *            The language of current locale (as ISO-639-1 code)
	 */	
	public static void deleteAclTable(String taskId, String aclName, String localeLanguage) {
		// Derives the name the same way the constructor does, so the table dropped is the one an
		// adapter with these arguments uses.
		final String ACL_TABLE_NAME = getAclTableName(taskId, aclName, localeLanguage);
		SQLiteDbAccess.getInstance().dropTableIfExists(ACL_TABLE_NAME);
	}	
}
