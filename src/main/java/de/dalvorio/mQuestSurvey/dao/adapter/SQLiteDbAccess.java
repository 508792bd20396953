/*
 * Manages the app's two SQLite databases, survey and traffic, each through its own
 * SQLiteOpenHelper kept as a process-wide singleton. initDatabaseContext must run before
 * getInstance or getTrafficInstance, which throw otherwise; it builds both helpers on the
 * application context. A database is opened lazily by getDatabase: a new file runs onCreate, and
 * an older version runs onUpgrade. onUpgrade re-runs the create statements and, for the survey
 * database only, applies the migration patches chosen by the old version number.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.dalvorio.mQuestSurvey.dao.migration.MQuestMigrationManager;

/**
 * Opens, creates and upgrades the databases of the app: the survey database
 * ({@link IMQuestSQLiteConstants#MR_DATABASE_NAME}) and the traffic count database
 * ({@link IMQuestSQLiteConstants#TRAFFIC_DATABASE_NAME}). An upgrade creates the tables an older
 * schema lacks and applies the patches of {@link MQuestMigrationManager}, in one transaction.
 */
public class SQLiteDbAccess extends SQLiteOpenHelper implements IMQuestSQLiteConstants {

	/**
	 * Table names for the create statements below; rides and counts belong to the traffic
	 * database, the others to the survey database.
	 */
	public static final String DB_QUESTIONNAIRES_TABLE = "questionnaires";
	public static final String DB_QUESTIONNAIRE_CHAPTERS_TABLE = "questionnaire_chapters";
	public static final String DB_QUESTIONNAIRE_ATTACHMENTS_TABLE = "questionnaire_attachments";
	public static final String DB_RESULTS_TABLE = "results";
	public static final String DB_RESPONSES_TABLE = "responses";
	public static final String DB_QUESTIONING_STATES_TABLE = "questioning_states";
	public static final String DB_EVENTS_TABLE = "events";
	public static final String DB_RESULTS_INFO_TABLE = "results_info";
	public static final String DB_RIDES_TABLE = "rides";
	public static final String DB_COUNTS_TABLE = "counts";

	/**
	 * The statements written out here, like those of the properties, tasks and media tables, use
	 * "if not exists". Running the list again on upgrade therefore only adds missing tables and
	 * leaves existing tables and their rows untouched.
	 */
	private static final String[] MR_TABLES = new String[] {
			PropertiesDbAdapter.DATABASE_CREATE_PROPERTIES_TABLE,
			TaskDbAdapter.DATABASE_CREATE_TASKS_TABLE,
			MediaToTaskDbAdapter.DATABASE_CREATE_MEDIA_TO_TASK_TABLE,
			MediaAttachmentDbAdapter.DATABASE_CREATE_TASK_ATTACHMENTS_TABLE,
			AclManagementDbAdapter.DATABASE_CREATE_ACL_MANAGEMENT_TABLE,
			"create table if not exists " + DB_QUESTIONNAIRES_TABLE + " (_id integer primary key autoincrement, "
					+ "name text not null unique, category_id text, data BLOB);",
			"create table if not exists " + DB_QUESTIONNAIRE_CHAPTERS_TABLE + " (_id integer primary key autoincrement, "
					+ "questionnaire_name text not null, chapter_id integer, data BLOB);",
			"create table if not exists " + DB_QUESTIONNAIRE_ATTACHMENTS_TABLE + " (_id integer primary key autoincrement, "
					+ "questionnaire_name text not null, name text not null, type integer, hash integer, data BLOB, "
					+ "unique (questionnaire_name, name) on conflict replace);",
			"create table if not exists " + DB_RESULTS_TABLE + " (_id integer primary key autoincrement, "
					+ "questionnaire_id text not null, task_id text, status integer, endtime integer, synced integer, data BLOB);",
			"create table if not exists " + DB_RESPONSES_TABLE + " (_id integer primary key autoincrement, "
					+ "result_id integer not null, questionnaire_id text, iteration_id integer, question_id integer, data BLOB);",
			"create table if not exists " + DB_QUESTIONING_STATES_TABLE + " (survey_key integer primary key, "
					+ "questionnaire_id text, result_id integer, status integer, task_id text, interviewer text, "
					+ "language text, training integer, first_question_asked integer, current_element_id integer);",
			"create table if not exists " + DB_EVENTS_TABLE + " (_id integer primary key autoincrement, "
					+ "resource text, operation text, device_id text, questionnaire text, questionnaire_version integer, "
					+ "state text, task_namespace text, task_specifier text, task_version integer, timestamp integer);",
			"create table if not exists " + DB_RESULTS_INFO_TABLE + " (questionnaire_id text primary key, "
					+ "questionnaire_version integer, canceled integer);" };

	/**
	 * The composite primary key of counts allows one row per stop index of a ride.
	 */
	private static final String[] TRAFFIC_TABLES = new String[] {
			"create table if not exists " + DB_RIDES_TABLE + " (unique_ride_id text primary key, ride_id integer, "
					+ "ride_name text, device_id text, questionnaire_name text, questionnaire_version integer, "
					+ "server_side_id integer, status integer, active integer, current_stop_idx integer, interviewer text, "
					+ "categories text);",
			"create table if not exists " + DB_COUNTS_TABLE + " (unique_ride_id text not null, stop_idx integer not null, "
					+ "stop_id text, stop_name text, begin_time integer, end_time integer, comment text, "
					+ "cat1_in integer, cat1_out integer, cat1_manning integer, cat2_in integer, cat2_out integer, "
					+ "cat2_manning integer, cat3_in integer, cat3_out integer, cat3_manning integer, cat4_in integer, "
					+ "cat4_out integer, cat4_manning integer, cat5_in integer, cat5_out integer, cat5_manning integer, "
					+ "primary key (unique_ride_id, stop_idx));" };

	/**
	 * The helpers are static singletons; context is remembered so a repeated initDatabaseContext
	 * with the same application context can keep them.
	 */
	private static SQLiteDbAccess instance;
	private static SQLiteDbAccess trafficInstance;
	private static Context context;

	/**
	 * Selects the table list and whether migration patches run, since both databases share this
	 * class.
	 */
	private final boolean traffic;

	private SQLiteDbAccess(Context context, String name, int version, boolean traffic) {
		super(context, name, null, version);
		this.traffic = traffic;
	}

	/**
	 * Makes the databases of the application context available; called at start-up.
	 */
	public static synchronized void initDatabaseContext(Context ctx) {
		// The application context is used so the static fields do not hold on to an activity; the
		// given context is used only when it has none.
		Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Keeps the existing helpers, and the connections callers may hold, when nothing changed.
		if (context == appContext && instance != null) {
			return;
		}
		// The old helpers are closed before they are replaced, so their connections are not left
		// open.
		if (instance != null) {
			instance.close();
		}
		if (trafficInstance != null) {
			trafficInstance.close();
		}
		context = appContext;
		// Constructing a helper does not open the file; creation or upgrade happens on the first
		// getDatabase call.
		instance = new SQLiteDbAccess(appContext, MR_DATABASE_NAME, MR_DATABASE_VERSION, false);
		trafficInstance = new SQLiteDbAccess(appContext, TRAFFIC_DATABASE_NAME, TRAFFIC_DATABASE_VERSION, true);
	}

	public static synchronized SQLiteDbAccess getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Database context not initialized - call initDatabaseContext first");
		}
		return instance;
	}

	public static synchronized SQLiteDbAccess getTrafficInstance() {
		if (trafficInstance == null) {
			throw new IllegalStateException("Database context not initialized - call initDatabaseContext first");
		}
		return trafficInstance;
	}

	/**
	 * Opens the database on first use, running onCreate or onUpgrade as needed, and returns the
	 * same open database on later calls; a failed upgrade throws here.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * After closing, the next getDatabase call opens the file again.
	 */
	public void closeDatabase() {
		close();
	}

	/**
	 * The table name is put into the SQL text as is, so it must be a plain table identifier.
	 */
	public void dropTableIfExists(String tableName) {
		getDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creating tables first means every patch sees all tables of the current list, including
		// ones the old version never had.
		createTables(db);
		// The traffic database gets no patches; its upgrade only adds missing tables.
		if (!traffic) {
			// With the shown manager, an old version below 14 gets the ACL patch and version 14 or
			// higher gets no patches.
			for (SQLiteMigrationPatch patch : MQuestMigrationManager.getSchemaPatches(oldVersion)) {
				patch.apply(db);
			}
		}
	}

	private void createTables(SQLiteDatabase db) {
		for (String create : traffic ? TRAFFIC_TABLES : MR_TABLES) {
			db.execSQL(create);
		}
		if (!traffic) {
			// These two tables are created only after sqlite_master shows that no table of that
			// name exists.
			if (!tableExists(db, ChapterPresetDbAdapter.DB_CHAPTER_PRESETS_TABLE)) {
				db.execSQL(ChapterPresetDbAdapter.DATABASE_CREATE_CHAPTER_PRESETS_TABLE);
			}
			if (!tableExists(db, CounterDbAdapter.DB_COUNTERS_TABLE)) {
				db.execSQL(CounterDbAdapter.DATABASE_CREATE_COUNTER_TABLE);
			}
			// an older acl_management holds only the questionnaire and list names
			addMissingColumn(db, AclManagementDbAdapter.DB_ACL_MANAGEMENT_TABLE, AclManagementDbAdapter.COL_TASK_ID, "text");
			// Each call checks the existing columns first, so running createTables on every
			// upgrade adds each ACL column at most once.
			addMissingColumn(db, AclManagementDbAdapter.DB_ACL_MANAGEMENT_TABLE, AclManagementDbAdapter.COL_ACL_TYPE, "integer");
			addMissingColumn(db, AclManagementDbAdapter.DB_ACL_MANAGEMENT_TABLE, AclManagementDbAdapter.COL_NUM_VALUES, "integer");
		}
	}

	private static void addMissingColumn(SQLiteDatabase db, String table, String column, String type) {
		// table_info returns one row per column, with the column name in its "name" field; the
		// table name is put into the statement text.
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cursor.moveToNext()) {
				if (column.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
					return;
				}
			}
		} finally {
			// The finally block closes the cursor on the early return as well.
			cursor.close();
		}
		// Existing rows get NULL in the new column, since no default is given.
		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
	}

	private static boolean tableExists(SQLiteDatabase db, String tableName) {
		// The name is bound as an argument; moveToFirst is true exactly when a matching row
		// exists.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
