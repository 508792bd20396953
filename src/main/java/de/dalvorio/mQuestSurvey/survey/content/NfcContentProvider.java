/*
 * Text answer filled by reading an NFC ticket: foreground dispatch starts on resume and stops on
 * pause, tags arrive through onNewIntent, and onReadComplete stores the read text as the response.
 * Typing is allowed only when NFC can't be used, because of no permission, NFC switched off or no
 * NFC support, and editTextEnabled carries that decision to the text input.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.IReadNfcComplete;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.NfcReader;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.NfcTicketReader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NfcContentProvider extends TextInputContentProvider implements IReadNfcComplete {

	private NfcAdapter nfcAdapter;
	/**
	 * False until onResume decides, so text input stays locked while NFC reading is possible.
	 */
	private boolean editTextEnabled;

	public NfcContentProvider(final ISurveyElement surveyElement) {
		super(surveyElement);
	}

	//region init
	@Override
	protected void initResponseSectionModel() {
		super.initResponseSectionModel();
		// NfcAdapter.getDefaultAdapter returns null on devices without NFC hardware; the adapter
		// is passed on to the ticket reader as it is.
		this.nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
	}

	@Override
	protected boolean isTextInputEnabled() {
		return editTextEnabled;
	}

	//endregion

	@Override
	public List<String> requiredPermissionsAtStart() {
		// Builds a new list on each call holding only the NFC permission.
		return new ArrayList<String>() {{
			add(Manifest.permission.NFC);
		}};
	}

	private boolean hasNfcPermission() {
		return PermissionsHandler.hasPermission(getContext(), Manifest.permission.NFC);
	}

	//Activity lifecycle
	@Override
	public void onResume() {
		if (this.hasNfcPermission()) {
			initNFC();
		} else {
			handleNfcDisabled();
		}
	}

	private void initNFC() {
		// Codes other than the three handled leave editTextEnabled as it was.
		switch (NfcTicketReader.setupForegroundDispatch(this.getContext(), this.nfcAdapter)){
			case 100: // dispatch set up
					editTextEnabled = false;
				break;
			case 101: // NFC disabled
					handleNfcDisabled();
				break;
			case 102: // no NFC support
				editTextEnabled = true;
				showKeyboardExplicit();
				Toast.makeText(getContext(), I18NTexts.getI18NText("QUESTIONING_NO_NFC"), Toast.LENGTH_SHORT).show();
				break;
			default:
					break;
		}
	}

	private void handleNfcDisabled() {
		editTextEnabled = true;
		showKeyboardExplicit();
		Toast.makeText(getContext(), I18NTexts.getI18NText("QUESTIONING_NFC_DISABLE"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		// Dispatch is stopped only under the same permission check that onResume uses to start it.
		if (this.hasNfcPermission()) {
			NfcTicketReader.stopForegroundDispatch(this.getContext(), this.nfcAdapter);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// This provider is passed as the read callback, so results come back through
		// onReadComplete or onReadError; here only result code 103 gets a message.
		switch (NfcTicketReader.startReader(intent,this, this.getContext(), NfcReader.getElementPropertyForeTicket(data.getSurveyElement()))){
			case 103: // no NFC property selected
				Toast.makeText(getContext(), I18NTexts.getI18NText("QUESTIONING_NFC_NO_PROPERTY"), Toast.LENGTH_SHORT).show();
			break;

		}
	}

	@Override
	protected void onResponseItemClicked(int index, View view) {
		if (view.getId() == R.id.input_delete_button){
			// Deleting clears the response to null and rebinds row 0, where the text input is
			// bound.
			this.data.setResponse(null);
			notifyResponseItemChanged(0);
			this.triggerReaction();
		}
	}

	//INfC reading interface
	@Override
	public void onReadComplete(String result) {
		this.data.setResponse(result);
		notifyResponseItemChanged(0);
		this.triggerReaction();
	}

	@Override
	public void onReadError() {
		Toast.makeText(this.getContext(), "Couldn't read ticket. Please try again", Toast.LENGTH_LONG).show();
	}

	@Override
	protected int getMaxInputLength () {
		return -1;
	}
}
