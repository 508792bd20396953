package de.dalvorio.mQuest.core.businesslogic.exception;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;

/**
 * An upload of results that failed after some of them were synced.
 */
public class MQuestUploadResultServiceException extends MQuestServiceException {

	private static final long serialVersionUID = 1L;

	private final int syncedResultCount;

	public MQuestUploadResultServiceException(String title, String message, String questionnaireId,
			boolean detailsPossible, boolean stopMultipleServiceCall, int syncedResultCount) {
		super(title, message);
		setConcernedQuestionnaire(questionnaireId);
		setDetailsPossible(detailsPossible);
		setStopMultipleServiceCall(stopMultipleServiceCall);
		this.syncedResultCount = syncedResultCount;
	}

	/**
	 * @return the number of results synced before the failure
	 */
	public int getSyncedResultCount() {
		return syncedResultCount;
	}
}
