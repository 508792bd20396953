/*
 * Runs MQuestMigrationManager on the Robolectric app's database files and checks the schema and
 * data it leaves behind. The listener writes into the finished and error fields, and the asserts
 * read them right after migrate returns, so these tests rely on the callbacks arriving before
 * migrate returns. oldDatabase prepares a version 13 file holding only the ACL management table,
 * standing for an older schema.
 */
package de.dalvorio.mQuestSurvey.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;
import de.dalvorio.mQuestSurvey.dao.adapter.IMQuestSQLiteConstants;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.dao.migration.IMQuestMigrationListener;
import de.dalvorio.mQuestSurvey.dao.migration.MQuestMigrationManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The migration manager creates or upgrades the databases as the start-up runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

	private Context context;
	private String error;
	private boolean finished;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Resetting first drops the factory and DAOs left by an earlier test, so the ones used
		// here are built fresh from the default config.
		AbstractQuestioningBaseFactory.reset();
		AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(new QuestioningBaseDefaultFactory());
	}

	private void migrate() {
		new MQuestMigrationManager(context, new IMQuestMigrationListener() {
			@Override
			public void onMigrationFinished(Context ctx) {
				finished = true;
			}

			@Override
			public void onMigrationError(String errorMessage, Context ctx) {
				error = errorMessage;
			}
		}).migrate();
	}

	private SQLiteDatabase oldDatabase() {
		// The file goes where the manager looks for the main database, so migrate opens it as an
		// existing version 13 database and upgrades it.
		File file = context.getDatabasePath(IMQuestSQLiteConstants.MR_DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.setVersion(13);
		db.execSQL("create table acl_management (qnnaire_name text, acl_name text)");
		return db;
	}

	@Test
	public void newDatabaseIsCreatedAtCurrentVersion() {
		migrate();
		assertTrue(finished);
		SQLiteDatabase db = SQLiteDbAccess.getInstance().getDatabase();
		assertEquals(IMQuestSQLiteConstants.MR_DATABASE_VERSION, db.getVersion());
		// These inserts only succeed if the counters and chapter_presets tables exist with these
		// columns.
		db.execSQL("insert into counters (task_id, name, value) values ('t', 'n', 1)");
		db.execSQL("insert into chapter_presets (task_id) values ('t')");
		// The traffic database is a separate file with its own version constant.
		assertEquals(IMQuestSQLiteConstants.TRAFFIC_DATABASE_VERSION, SQLiteDbAccess.getTrafficInstance().getDatabase().getVersion());
	}

	@Test
	public void olderDatabaseGetsNormalizedAclKeys() {
		SQLiteDatabase db = oldDatabase();
		db.execSQL("insert into acl_management values ('demo', 'cities_acl')");
		// Each row in acl_management has an fts3 table named from acl_, the questionnaire name, an
		// underscore and the ACL name, with key and value columns.
		db.execSQL("create virtual table acl_demo_cities_acl using fts3(key, value_0)");
		db.execSQL("insert into acl_demo_cities_acl values ('Berlin', 'BE')");
		db.close();

		migrate();

		assertTrue(finished);
		// After migration the key column is read as key_normalized and still holds Berlin.
		Cursor cursor = SQLiteDbAccess.getInstance().getDatabase().rawQuery("select key_normalized, value_0 from acl_demo_cities_acl", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Berlin", cursor.getString(0));
		cursor.close();
		// The lookup names the list cities.acl and searches the lower-case berlin, and still finds
		// the key Berlin.
		IAclBaseObject[] found = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
				.getAccurateACLEntry(null, "demo", "cities.acl", "berlin", false, null, null, null, false, 0);
		assertEquals("Berlin", found[0].getKey());
	}

	@Test
	public void aclTableMissingInOlderDatabaseFailsMigration() {
		SQLiteDatabase db = oldDatabase();
		// The management row names gone_acl, but no such table is created.
		db.execSQL("insert into acl_management values ('demo', 'gone_acl')");
		db.close();

		migrate();

		assertNotNull(error);
		// Opened directly, read-write (flag 0), the file still has version 13, so the failed
		// upgrade left it unchanged.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(context.getDatabasePath(IMQuestSQLiteConstants.MR_DATABASE_NAME).getPath(), null, 0);
		assertEquals(13, old.getVersion());
		old.close();
	}

	@Test
	public void corruptDatabaseIsReplaced() throws Exception {
		File file = context.getDatabasePath(IMQuestSQLiteConstants.MR_DATABASE_NAME);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Plain text sits where the SQLite header should be; migration still finishes, and the
		// results list is empty.
		out.write("this is no database, just some text that fills the header page".getBytes("UTF-8"));
		out.close();

		migrate();

		assertTrue(finished);
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResultsList().length);
	}

	@Test
	public void missingTableGivesNoResult() {
		migrate();
		// With the results table dropped after migration, the DAO returns null and an empty array
		// rather than throwing.
		SQLiteDbAccess.getInstance().dropTableIfExists(SQLiteDbAccess.DB_RESULTS_TABLE);
		assertNull(AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResult(1));
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResultIdsOfQuestionnaire("demo", null).length);
	}
}
