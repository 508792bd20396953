package de.dalvorio.mQuest.base.dao;

/**
 * Brackets several DAO calls into one database transaction.
 */
public interface IMQuestTransactionManager {

	void startTansaction();

	void setTransactionSuccessful();

	/**
	 * Ends the transaction: commits it if it was marked successful, else rolls it back.
	 */
	void endTransaction();
}
