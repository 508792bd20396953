/*
 * A checked exception that carries its own title, message and integer error code, plus mutable
 * flags that handlers can set after construction. Those flags are the questionnaire concerned,
 * whether repeated service calls should stop, and whether details can be shown.
 */
package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Generic Exception for errors occurring 
 * during the handling of questionnaires.
 * Carries a title, a message and an error code.
 */
public class MQuestServiceException extends Exception{

	private static final long serialVersionUID = 1L;
	/**
	 * Protected so subclasses can set a fixed code after using the two-argument constructor, as
	 * the app-update exception does; it stays 0 unless set.
	 */
	protected int errorCode = 0;
	private String concearnedQuestionnaire = null;
	private boolean stopMultipleServiceCall = false;
	private boolean detailsPossible = false;
	private String title;
	private String message;
	
	public MQuestServiceException(String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	public MQuestServiceException(String title, String message, int errorCode) {
		this.title = title;
		this.message = message;
		this.errorCode = errorCode;
	}
	
	/**
	 * Overrides Throwable.getMessage. The constructors never pass the message to super, so only
	 * this override exposes it, including through Throwable.toString.
	 */
	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getConcearnedQuestionnaire() {
		return concearnedQuestionnaire;
	}

	public boolean isStopMultipleServiceCall() {
		return stopMultipleServiceCall;
	}

	public void setStopMultipleServiceCall(boolean stopMultipleServiceCall) {
		this.stopMultipleServiceCall = stopMultipleServiceCall;
	}

	public void setConcernedQuestionnaire(String concearnedQuestionnaire) {
		this.concearnedQuestionnaire = concearnedQuestionnaire;
	}

	public boolean isDetailsPossible() {
		return detailsPossible;
	}

	public void setDetailsPossible(boolean possibleDetails) {
		this.detailsPossible = possibleDetails;
	}

}
