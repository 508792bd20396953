package de.dalvorio.mQuestSurvey.ui.commands.error;

import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError.Reason;

/**
 * Thrown from a command's runCmd when it cannot finish; the command then reports it through onCommandFailed.
 */
public class MQuestCommandException extends RuntimeException {

	private final Reason reason;

	public MQuestCommandException(Reason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
