/*
 * Pairs a failure's cause with a Reason. The constructor always sets both fields, so the
 * UNSPECIFIED default is replaced even by null.
 */
package de.dalvorio.mQuestSurvey.ui.commands.result;

public class MQuestCommandError {
	
	public static enum Reason {
		LOGIN_REQUIRED, CONNECTION_UNAVAILABLE, UNSPECIFIED;
	}
	
	private Reason reason = Reason.UNSPECIFIED;
	
	private Throwable cause = null;
	
	public MQuestCommandError(Throwable cause, Reason reason) {
		this.cause = cause;
		this.reason = reason;
	}

	@SuppressWarnings("unchecked")
	public <T extends Throwable> T getCause() {
		return (T) cause;
	}
	
	public Reason getReason() {
		return reason;
	}
}
