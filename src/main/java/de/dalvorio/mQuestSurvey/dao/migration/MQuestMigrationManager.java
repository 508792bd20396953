package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteMigrationPatch;
import de.dalvorio.mQuestSurvey.dao.migration.patches.AclMigrationPatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the databases to their current schema versions. Opening a database of an older version
 * makes {@link SQLiteDbAccess} create the missing tables and apply the patches of
 * {@link #getSchemaPatches(int)} in one transaction; a failure leaves the database at its old
 * version and is reported to the listener.
 */
public class MQuestMigrationManager {

	/** Schema version whose ACL tables got the column key_normalized. */
	private static final int ACL_KEY_NORMALIZED_VERSION = 14;

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestMigrationManager.class.getName());

	private final Context context;
	private final IMQuestMigrationListener listener;

	public MQuestMigrationManager(Context context, IMQuestMigrationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * @return the patches to apply to a survey database of the given version, in order
	 */
	public static List<SQLiteMigrationPatch> getSchemaPatches(int oldVersion) {
		List<SQLiteMigrationPatch> patches = new ArrayList<SQLiteMigrationPatch>();
		if (oldVersion < ACL_KEY_NORMALIZED_VERSION) {
			patches.add(new AclMigrationPatch());
		}
		return patches;
	}

	public void migrate() {
		try {
			SQLiteDbAccess.initDatabaseContext(context);
			SQLiteDbAccess.getInstance().getDatabase();
			SQLiteDbAccess.getTrafficInstance().getDatabase();
		} catch (Throwable t) {
			log.error("Migration of the database failed", t);
			if (listener != null) {
				listener.onMigrationError(String.valueOf(t.getMessage()), context);
			}
			return;
		}
		if (listener != null) {
			listener.onMigrationFinished(context);
		}
	}
}
