package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

/**
 * Told by {@link MQuestMigrationManager} how the migration of the databases ended.
 */
public interface IMQuestMigrationListener {

	void onMigrationFinished(Context context);

	void onMigrationError(String errorMessage, Context context);
}
