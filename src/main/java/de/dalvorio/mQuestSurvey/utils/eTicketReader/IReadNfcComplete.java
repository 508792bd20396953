package de.dalvorio.mQuestSurvey.utils.eTicketReader;

/**
 * Receives the outcome of one e-ticket read.
 */
public interface IReadNfcComplete {

	/**
	 * @param result the configured card and ticket fields, formatted by the reader
	 */
	void onReadComplete(String result);

	/**
	 * The card could not be selected or one of its records could not be read.
	 */
	void onReadError();
}
