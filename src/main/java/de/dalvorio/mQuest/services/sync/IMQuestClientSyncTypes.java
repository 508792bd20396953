/*
 * Int codes for sync logging, in three separate groups: entry types saying what a log entry
 * reports, outcomes of a whole log, and outcomes of a single result. The values 0, 1 and 2 appear
 * in both of the first two groups, so a code means something only together with its group.
 * SyncLogBuilder implements this interface to use the entry types without qualification.
 */
package de.dalvorio.mQuest.services.sync;

public interface IMQuestClientSyncTypes {

	public final static int SYNC_LOG_ENTRY_TYPE_RESULTS_UPLOADED=0;
	public final static int SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE=1;
	public final static int SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED=2;
	public final static int SYNC_LOG_ENTRY_TYPE_TIME_SYNC=3;	
	public final static int SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED=4;
	public final static int SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED=6;
	public final static int SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_UPLOADED_BECAUSE_QNNAIRE_NOT_AVAILABLE_ON_QUESTSERVER=7;
	public final static int SYNC_LOG_ENTRY_TYPE_PROJECTS_SYNC=8;
	public final static int SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_SUPPORTED=9;
	public final static int SYNC_LOG_ENTRY_TYPE_SYNCED_MEDIA=10;
	public final static int SYNC_LOG_ENTRY_TYPE_PROJECT_ERRORS=11;

	public final static int SYNC_LOG_TYPE_SUCCESSFUL = 0;
	public final static int SYNC_LOG_TYPE_PARITAL_SUCCESSFUL = 1;
	public final static int SYNC_LOG_TYPE_NON_SUCCESSFUL = 2;

	public final static int SYNC_RESULT_SUCCESSFUL = 100;
	public final static int SYNC_RESULT_QUESTIONNAIRE_NOT_AVAILABLE = 101;

}
