package de.dalvorio.mQuest.services.sync;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * This class represents a single sync-log-entry which has to be displayed by
 * the client.
 */
public class SyncLogEntry implements IMQuestClientSyncTypes {
    /**
	 * the type of the log-entry which defines how the entry has to be
	 * interpreted.
	 */
    private int syncType;

    /**
	 * may be used to add an amount (e.g. the amount of results) to the
	 * log-entry.
	 */
    private int amount;

    /**
	 * contains the subject of the log-entry in a human readable style (e.g.
	 * questionnaire name)
	 */
    private String subject;
    /**
     * Used only to build the user-facing text in toString(); the logging text never reads it.
     */
    private IMQuestPropertiesDAO propertyDAO;

    /**
	 * @param syncType
	 *            see {@link #getSyncType()}
	 * @param subject
	 *            see {@link #getSubject()}
	 */
    public SyncLogEntry(int syncType, String subject) {
        // Looks up the properties DAO from the factory singleton at construction time. An amount
        // of -1 means no amount was given.
        this(syncType, -1, subject, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }

    /**
     * Takes the DAO directly, so the factory singleton is never consulted.
     */
    public SyncLogEntry(int syncType, String subject, IMQuestPropertiesDAO propertyDAO) {
        this(syncType, -1, subject, propertyDAO);
    }

    /**
	 * @param syncType
	 *            see {@link #getSyncType()}
	 * @param amount
	 *            see {@link #getAmount()}
	 * @param subject
	 *            see {@link #getSubject()}
	 */
    public SyncLogEntry(int syncType, int amount, String subject) {
        this(syncType, amount, subject, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }

    public SyncLogEntry(int syncType, int amount, String subject, IMQuestPropertiesDAO propertyDAO) {
        this.syncType = syncType;
        this.amount = amount;
        this.subject = subject;
        this.propertyDAO = propertyDAO;
    }

    /**
         * Returns the type of the log-entry which defines how to interpret the entry.<br/>
         * Valid values are defined in the Interface {@link IMQuestClientSyncTypes}.
         */
    public int getSyncType() {
        return syncType;
    }

    /**
	 * May be used to add an amount (e.g. the amount of results) to the
	 * log-entry.<br/>
	 * Not all sync-types make use of the Amount, so look up the amount if
	 * necessary.
	 */
    public int getAmount() {
        return amount;
    }

    /**
	 * Returns the subject of the log-entry in a human readable style (e.g.
	 * questionnaire name)<br/>
	 * Not all sync-types make use of the Subject, so look up the subject if
	 * necessary.
	 */
    public String getSubject() {
        return subject;
    }

    /**
	 * @return a logging representation of this sync log entry
	 */
    public String getLoggingString() {
        return toString(true);
    }

    /**
	 * @return a user friendly representation of this sync log entry
	 */
    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * With logging set, each case returns fixed English text and never touches propertyDAO.
     * Otherwise the prefix is an I18N text, except case 11, which is fixed English in both modes.
     * Codes not listed, such as 3 and 5, return an empty string. The amount is never part of
     * either text.
     */
    private String toString(boolean logging) {
        switch (getSyncType()) {
            case 0:
                return (logging ? " result(s) of " : propertyDAO.getI18NText("SYNCED_DATA_RECORDS_TITLE")) + "\n" + getSubject();
            case 1:
                return (logging ? "Questionnaire updated: " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QNNAIRE_UPDATE")) + "\"" + getSubject() + "\"";
            case 2:
                return (logging ? "New questionnaire loaded: " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_NEW_QNNAIRE_LOADED")) + "\"" + getSubject() + "\"";
            case 4:
                return (logging ? "Questionnaire deleted (no results contained): " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_QNNAIRE_DELETED")) + "\"" + getSubject() + "\"";
            case 6:
                return (logging ? " ride(s) uploaded: " : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RIDES_UPLOADED")) + "\n" + getSubject();
            case 7:
                // The ternary covers the whole expression, so in user mode the subject sits
                // between two I18N texts.
                return logging ? "Results have not been synchronized because the questionnaire is not available on the QuestServer - Questionnaire: " + getSubject() : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_SYNCED_QNNAIRE_NA_1") + "\"" + getSubject() + "\" - " + propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_RESULTS_NOT_SYNCED_QNNAIRE_NA_2");
            case 8:
                // The logging text leaves out the subject; only the user text appends it after a
                // line break.
                return logging ? " new task(s) loaded" : propertyDAO.getI18NText("SYNCED_PROJECTS_TITLE") + "\n" + getSubject();
            case 9:
                // The user text is only the I18N message and does not include the subject.
                return logging ? " the service " + getSubject() + " is not supported by the used QuestServer version" : propertyDAO.getI18NText("SYNC_LOG_ENTRY_TYPE_SERVICE_NOT_AVAILABLE");
            case 10:
                return logging ? "synced media-files: " + getSubject() : propertyDAO.getI18NText("SYNC_EVENT_TYPE_REMAINING_MEDIA") + "\n" + getSubject();
            case 11:
                return logging ? "project errors: " + getSubject() : "Synchronization errors:\n" + getSubject();

            default:
                // Should not occur
                return "";
        }
    }
}
