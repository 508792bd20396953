/*
 * Backs a survey question whose single response view launches an Aztec code scanner and keeps the
 * scanned ticket as a response string. The constructor configures the shared scanner from
 * AztecIntegration with a licence key read from the configuration properties. A click on the
 * capture button starts the scanner activity with request code 8, and onActivityResult parses the
 * returned raw bytes into a ticket. updateResponse turns a ticket, or null after a delete or a
 * failed parse, into the response string, refreshes view 0 and triggers a reaction.
 * initResponseSectionModel copies the element's stored text in, and prepareSurveyElementResponse
 * writes it back.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecIntegration;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecScanner;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecScannerException;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecTicket;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.AztecScanViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.DataUpdateNotification;

import java.util.HashMap;

public class AztecReaderContentProvider extends AbstractSurveyElementContentProvider<String> {

	public AztecReaderContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
		// Set up aztec scanner
		String key = getScanditLicense();
		HashMap<String, String> scannerSetupOptions = new HashMap<String, String>();
		// The scanner expects the licence under the option key "licence_key"; setup runs for every
		// provider instance, reconfiguring the one scanner AztecIntegration returns.
		scannerSetupOptions.put("licence_key", key);
		AztecIntegration.getScanner().setup(scannerSetupOptions);
	}

	@Override
	protected void initResponseSectionModel() {
		String responseString = data.getSurveyElement().getResponse().getResponseText();
		data.setResponse(responseString);
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder holder) {
		AztecScanViewHolder cHolder = (AztecScanViewHolder) holder;
		String responseString = data.getResponse();
		boolean isEmpty = TextUtils.isEmpty(responseString);
		if(isEmpty) {
			cHolder.setText("");
			cHolder.showDeleteButton(false);
		} else {
			// The ticket is rebuilt from the stored string on every bind; if that yields null, the
			// text set is null and the delete button stays hidden although a response string
			// exists.
			AztecTicket ticket = AztecIntegration.getScanner().ticketFromResponseString(responseString);
			String text = getTicketInformationToDisplay(ticket);
			cHolder.setText(text);
			cHolder.showDeleteButton(ticket != null);
		}
	}

	private String getTicketInformationToDisplay(AztecTicket ticket) {
		if(ticket == null) {
			return null;
		}
		// The property defaults to false, so the ticket's own text is shown unless it is set; when
		// true, a localised success message replaces the ticket content.
		boolean hideScanResult = ElementPropertiesReader.getBoolValue(data.getSurveyElement(), "questioning_question_aztec_reader_hide_result", false);
		return hideScanResult ? i18n("OPTICAL_CODE_AZTEC_SCAN_SUCCESS") : ticket.toString();
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int atPosition) {
		// Constant view type for the one response view; the position is ignored because the
		// section count is 1.
		return 203;
	}

	@Override
	public void prepareSurveyElementResponse() {
		String responseString = data.getResponse();
		data.getSurveyElement().getResponse().setResponseText(responseString);
	}

	@Override
	protected void onResponseItemClicked(int position, View v) {
		if(v.getId() == R.id.optical_code_capture_btn) {
			AztecScanner scanner  = AztecIntegration.getScanner();
			try {
				if(scanner.canScan()) {
					Class activityClazz = scanner.getScannerActivityClass();
					Intent scannerIntent = new Intent(getContext(), activityClazz);
					// Request code 8 must match the check in onActivityResult, or the scan result
					// is dropped.
					super.startActivityForResult(scannerIntent, (byte) 8);
				} else {
					Toast.makeText(getContext(), "Cannot start scanner", Toast.LENGTH_SHORT).show();
				}
				
			} catch (AztecScannerException e) {
				// 1001: licence error during scanner setup
				if(e.getType() == 1001) {
					Toast.makeText(getContext(), "Cannot start scanner (licence error)", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), "Error starting scanner", Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if(v.getId() == R.id.input_delete_button) {
			// Deleting routes a null ticket through updateResponse, so the response becomes
			// whatever responseStringFromTicket gives for null.
			updateResponse(null);
		}
	}

	public String getScanditLicense() {
		MQuest mQuest = MQuest.getInstance(activity);
		String key = mQuest.getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.AZTEC_SCANNER_SCANDIT_LICENCE_KEY, true, true);
		return key;
	}
	
	private void updateResponse(AztecTicket ticket) {
		String responseString = AztecIntegration.getScanner().responseStringFromTicket(ticket);
		data.setResponse(responseString);
		notifyResponseItemChanged(0);
		// The scroll indicator is refreshed for this provider's index before the reaction runs, so
		// dependent elements see the new value.
		DataUpdateNotification.notifyApplyScrollIndicator(getContext(), contentProviderIndex);
		triggerReaction();
	}

	@Override
	public void onActivityResult(byte requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Only request code 8 with result code 32 is handled; any other combination leaves the
		// response unchanged.
		if(requestCode == 8 && resultCode == 32) {
			Bundle extras = intent.getExtras();
			AztecTicket ticket = null;
			if(extras != null) {
				byte[] rawBytes = extras.getByteArray("scanned_raw_data");
				ticket = AztecIntegration.getScanner().parseAztecData(rawBytes, getContext());
				if(ticket == null) {
					// Show error
					Toast.makeText(getContext(), "Kann Ticket nicht lesen!", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs even when extras are missing or parsing fails, so a failed scan replaces the
			// earlier response with the null-ticket string.
			updateResponse(ticket);
		}
	}
	
	@Override
	protected void resetChoiceForCoding(boolean calculateCodes) {}
}
