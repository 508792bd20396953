package de.dalvorio.mQuestSurvey.dao;

import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

/**
 * Transactions of the survey database; they may nest, and the outermost one commits only if every
 * level was marked successful.
 */
public class TransactionManagerSQLiteImpl implements IMQuestTransactionManager {

	@Override
	public void startTansaction() {
		SQLiteDbAccess.getInstance().getDatabase().beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		SQLiteDbAccess.getInstance().getDatabase().setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		SQLiteDbAccess.getInstance().getDatabase().endTransaction();
	}
}
