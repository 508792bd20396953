/*
 * Builds a text from the questionnaire's id, version and description and shows it in a dialog with
 * one OK button, which only closes it.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

/**
 * Shows the project data of the running survey in a dialog: the questionnaire, its version and its description.
 */
public class ShowProjectDataCommand extends AbstractMQuestCommand {

	private final IQuestionnaire questionnaire;
	/**
	 * False keeps the dialog open on back or outside taps, so only OK closes it.
	 */
	private final boolean cancelable;

	public ShowProjectDataCommand(Activity activity, IQuestionnaire questionnaire, boolean cancelable) {
		super(activity);
		this.questionnaire = questionnaire;
		this.cancelable = cancelable;
	}

	public void runCmd() {
		// Without a questionnaire no dialog appears at all.
		if (questionnaire == null) {
			return;
		}
		// The text is built before the UI thread is reached; a missing description leaves an empty
		// line after the description label, e.g. "label q1\nlabel 3\n\nlabel\n".
		final String message = I18NTexts.getI18NText("QUESTIONING_PRJDATA_QNNAIRE_NAME_LABEL") + " "
				+ questionnaire.getQuestionnaireId() + "\n"
				+ I18NTexts.getI18NText("QUESTIONING_PRJDATA_QNNAIRE_VERSION") + " " + questionnaire.getVersion()
				+ "\n\n" + I18NTexts.getI18NText("QUESTIONING_PRJDATA_DESC_LABEL") + "\n"
				+ (questionnaire.getQuestionnairedesc() == null ? "" : questionnaire.getQuestionnairedesc());
		// The dialog has to be built on the UI thread, because runCmd may run on the backend
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(I18NTexts.getI18NText("QUESTIONING_PRJDATA_TITLE"))
						.setMessage(message)
						.setCancelable(cancelable)
						.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), null)
						.show();
			}
		});
	}
}
