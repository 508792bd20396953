package de.dalvorio.mQuestSurvey.utils.eTicketReader.CoreApplication;

/**
 * ISO 7816-4 response APDU: the response data followed by the two status bytes SW1 SW2.
 */
public class ResAPDU {

	/**
	 * The response without its status bytes; empty when the card gave no answer.
	 */
	public byte[] data;

	private int sw;

	/**
	 * @param response the bytes the card returned, or null if the transmission failed
	 */
	public ResAPDU(byte[] response) {
		if (response == null || response.length < 2) {
			data = new byte[0];
			sw = 0;
			return;
		}
		data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, data.length);
		sw = ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
	}

	/**
	 * @return true if the card answered with the status word 90 00
	 */
	public boolean IsStatusOk() {
		return sw == 0x9000;
	}
}
