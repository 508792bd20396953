/*
 * Shows a modal dialog whose text field is prefilled from the stored USER_NAME property, and on OK
 * writes the field's text back to that property. runCmd only posts the dialog building to the UI
 * thread. The field reference is kept in an instance field so that the save command built by the
 * OK listener can read it. Both buttons stop the wait screen after they finish.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Creates the interviewer configuration dialog on the UI thread. And
 * updates the interviewer name in the configuration.
 */
public class ChangeInterviewerNameCommando extends AbstractMQuestCommand {

	/**
	 * Assigned each time the dialog is built and read later by the save command, so it is null
	 * until runCmd's UI runnable has run.
	 */
	private EditText interviewernameInputField;
	
	public ChangeInterviewerNameCommando(Activity activity) {
		super(activity);
	}

	@Override
	public String getCommandId() {
		return "interviewer";
	}
	
	@Override
	public void runCmd() {
		// Building views must happen on the UI thread, so the work is posted there and runCmd
		// returns before the dialog appears.
		activity.runOnUiThread(new Runnable() {
			private AlertDialog dialog;

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(I18NTexts.getI18NText("START_SCREEN_INTERVIEWER_CONF_COMMAND_LABEL"));
				
				LayoutInflater factory = activity.getLayoutInflater();
				// Inflated with no parent because the builder attaches the view through setView
				// below.
				RelativeLayout dialogView = (RelativeLayout) factory.inflate(R.layout.change_interviewername_dialog, null);
				
				TextView txt = (TextView) dialogView.findViewById(R.id.interviewername_label);
				txt.setText(I18NTexts.getI18NText("CONFIG_DIALOG_INTERVIEWER_FIELD_LABEL"));
				interviewernameInputField = (EditText) dialogView.findViewById(R.id.interviewername_input);
				
				// fill in the field with stored interviewer name
				String interviewerName = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.USER_NAME, true,	true);
				// A null or empty stored name leaves the field blank instead of writing an empty
				// text into it.
				if (!StringUtil.isNullOrEmptyString(interviewerName)) {
					interviewernameInputField.setText(interviewerName);
				}
				
				
				txt.setText(I18NTexts.getI18NText("CONFIG_DIALOG_INTERVIEWER_FIELD_LABEL"));
			    builder.setView(dialogView);

				// Set up the 'change' button
				builder.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The text is read only when OK is clicked, so whatever was typed up to
						// then is stored. An empty field is saved as it is.
						AbstractMQuestCommand confirmCommand = initSaveInterviewernameCommando();
						confirmCommand.execute();
						// Runs after the save has executed, so the wait screen ends once the name
						// is written.
						LocalBroadcastUtils.stopWaitScreen(activity);
						return;
					}
				});

				// Set up the 'cancel' button
				builder.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LocalBroadcastUtils.stopWaitScreen(activity);
						return;
					}
				});
				// Back presses and outside taps cannot dismiss the dialog, so it only closes
				// through OK or Cancel, and both of them stop the wait screen.
				builder.setCancelable(false);

				dialog = builder.create();
				
				// show the soft keyboard when the dialog opens
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				
				// the 'search'-button is consumed by the dialog
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returns true only for KEYCODE_SEARCH, which consumes that key. Every
						// other key falls through to the dialog's default handling.
						return (keyCode == KeyEvent.KEYCODE_SEARCH);
					}
				});
				dialog.show();
			}
		});
		
	}
	
	/**
	 * The returned command's runCmd copies the input field's current text into USER_NAME.
	 */
	private AbstractMQuestCommand initSaveInterviewernameCommando() {
		
		return new AbstractMQuestCommand(activity) {
		
			public void runCmd() {
				String interviewerName = interviewernameInputField.getText().toString();
				MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO().setUTF(MQuestConfigurationKeys.USER_NAME, interviewerName, true);
			}
		};
		
	}

}
