package de.dalvorio.mQuestSurvey.ui.commands.result;

/**
 * What a command reports to show in its result dialog: title, message, dialog type, whether details can be shown,
 * and the error code.
 */
public class DialogResult {

	private final String title;

	private final String message;

	private final int type;

	private final boolean detailsAvailable;

	private final int errorCode;

	public DialogResult(String title, String message, int type, boolean detailsAvailable, int errorCode) {
		this.title = title;
		this.message = message;
		this.type = type;
		this.detailsAvailable = detailsAvailable;
		this.errorCode = errorCode;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public boolean isDetailsAvailable() {
		return detailsAvailable;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
