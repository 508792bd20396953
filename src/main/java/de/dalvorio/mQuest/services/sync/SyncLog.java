package de.dalvorio.mQuest.services.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * The report of one sync run: its entries, the step running when it ended, the server's message
 * and whether it succeeded (see {@link IMQuestClientSyncTypes#SYNC_LOG_TYPE_SUCCESSFUL}).
 */
public class SyncLog implements IMQuestClientSyncTypes {

	private final List<SyncLogEntry> syncLogEntries = new ArrayList<SyncLogEntry>();
	private String serverMessage;
	private String currentSyncType;
	private int succesType = SYNC_LOG_TYPE_SUCCESSFUL;

	public SyncLog() {
	}

	public void addSyncLogEntry(SyncLogEntry entry) {
		syncLogEntries.add(entry);
	}

	public List<SyncLogEntry> getSyncLogEntries() {
		return syncLogEntries;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	/**
	 * @return the name of the sync step that ran last
	 */
	public String getCurrentSyncType() {
		return currentSyncType;
	}

	public void setCurrentSyncType(String currentSyncType) {
		this.currentSyncType = currentSyncType;
	}

	public int getSuccesType() {
		return succesType;
	}

	public void setSuccesType(int succesType) {
		this.succesType = succesType;
	}

	/**
	 * Sets the success type after errors: partly successful if anything besides the errors was
	 * synced, else not successful.
	 */
	public void applySyncType() {
		for (SyncLogEntry entry : syncLogEntries) {
			if (entry.getSyncType() != SYNC_LOG_ENTRY_TYPE_PROJECT_ERRORS) {
				succesType = SYNC_LOG_TYPE_PARITAL_SUCCESSFUL;
				return;
			}
		}
		succesType = SYNC_LOG_TYPE_NON_SUCCESSFUL;
	}
}
