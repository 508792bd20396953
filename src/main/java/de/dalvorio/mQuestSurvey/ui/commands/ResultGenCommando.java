/*
 * Lets the user generate a chosen number of automatic test results for a questionnaire and task.
 * runCmd builds a dialog on the UI thread with a numeric field that defaults to 1. Its confirm
 * command shows a wait screen, reads and clamps the count, and runs MonkeyTestResultGenerator.
 * Either a success or an error dialog then leads back to the start screen.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.mQuestMobileCore.resultgenerator.MonkeyTestResultGenerator;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class ResultGenCommando extends AbstractMQuestCommand {

	private String taskId;
	private String questionnaire;

	public ResultGenCommando(Activity activity, String questionnaire,
			String taskId) {
		super(activity);
		this.taskId = taskId;
		this.questionnaire = questionnaire;
	}

	public String getCommandId() {
		return "resultgen";
	}

	public void runCmd() {
		// Inflating the layout and touching the views must happen on the UI thread, so the whole
		// dialog setup is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.getLayoutInflater().inflate(
						R.layout.mquest_result_generator, null);
				TextView label = (TextView) view
						.findViewById(R.id.result_gen_label);
				label.setText(I18NTexts.getI18NText("GENERATE_RESULTS"));

				final EditText resultCntField = (EditText) view
						.findViewById(R.id.result_gen_result_cnt);
				// The phone input class brings up a digit keypad, but it still allows characters
				// that make the parse below fail.
				resultCntField.setInputType(InputType.TYPE_CLASS_PHONE);
				resultCntField.setText("1");
				// Putting the cursor after the default "1" lets the user edit the count at once.
				resultCntField.setSelection(resultCntField.getText().length());

				AbstractMQuestCommand confirmCommand = new AbstractMQuestCommand(
						activity) {
					@Override
					public void runCmd() {
						// The wait screen is started before generating, because generation can
						// take long for large counts.
						LocalBroadcastUtils.startWaitScreen(activity, "");
						// Example: "25" gives 25, while "0" or "-3" is clamped to 1, and empty or
						// "1+2" throws and keeps the default of 1.
						int cntToGenerate = 1;
						try {
							cntToGenerate = Integer.parseInt(resultCntField
									.getText().toString());
							if (cntToGenerate < 1) {
								cntToGenerate = 1;
							}
						} catch (Exception e) {
						}
						try {
							// The activity must implement IProgressCallbackClient; if the cast
							// fails, the exception is caught below and shown as an error dialog.
							MonkeyTestResultGenerator resultgen = new MonkeyTestResultGenerator(
									(IProgressCallbackClient) activity, false);
							resultgen.generateResults(questionnaire, taskId,
									cntToGenerate, null, true);
							// Success goes back to the start screen through the OK button.
							DialogFactory.displayOkDialog(
									activity,
									I18NTexts
											.getI18NText("GENERATE_RESULTS_TITLE"),
									I18NTexts
											.getI18NText("GENERATE_RESULTS_SUCCESS_MSG"),
									4,
									new ShowStartCommando(activity));
						} catch (Exception e) {
							log.error("Error during gernereting Results", e);
							// The error dialog shows the exception's message under a plain "Error"
							// title, with dialog type 1.
							DialogFactory
									.displayOkDialog(
											activity,
											"Error",
											e.getMessage(),
											1,
											new ShowStartCommando(
													ResultGenCommando.this.activity));
						}
					}
				};
				// The dialog's confirm action runs the generation command above; the second
				// command argument is null.
				DialogFactory.displayDialogWithView(	activity,
														I18NTexts.getI18NText("GENERATE_RESULTS_TITLE"),
														5,
														view,
														confirmCommand,
														null,
														true);
			}
		});
	}
}
