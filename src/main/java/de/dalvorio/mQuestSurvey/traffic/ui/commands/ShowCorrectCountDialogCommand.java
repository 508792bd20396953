/*
 * Shows a dialog for correcting the out, in and manning values of one count category at one stop.
 * initCorrectDialog decides which columns are shown and enabled, prefills them from the stored
 * count, wires the plus and minus buttons, and records the displayed values as oldValues. The OK
 * command parses the three fields, stores them through CountController, and hands the category
 * index, old values and new values to the listener on the UI thread.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ShowCorrectCountDialogCommand extends AbstractMQuestCommand {
	private CountController controller;
	private ICount count;
	private EditText outText;
	private EditText inText;
	private EditText manningText;
	private OnCorrectCountDialogCompletes listener;
	private int stopIdx;
	private CountConfig.Category category;
	/**
	 * When false, only the out and in columns are shown, with labels from the count label config,
	 * and manning stays hidden. When true, each column follows the category's canCount result and
	 * uses the category's column headers.
	 */
	private boolean newModule;
	/**
	 * Filled at the end of initCorrectDialog from the prefilled fields, in the order out, in,
	 * manning, matching newValues.
	 */
	private int[] oldValues;

	public interface OnCorrectCountDialogCompletes {
		public void onCorrectCountDialogCompletes(int categoryIdx, int[] oldValues, int[] newValues);
	}
	
	public ShowCorrectCountDialogCommand(Activity activity, CountConfig.Category category, final int stopIdx, boolean newModule, final OnCorrectCountDialogCompletes listener) {
		super(activity);
		this.listener = listener;
		this.category = category;
		this.stopIdx = stopIdx;
		this.newModule = newModule;
		controller = CountController.getInstance(activity);
		count = controller.getCount(stopIdx);
	}
	
	@Override
	public void runCmd() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				View view = initCorrectDialog();
				DialogFactory.displayDialogWithView(
						activity, 
						getDialogTitle(), 
						6,
						view, 
						getUpdateValuesCommand(), 
						null);
			}
		});
	}

	private String getDialogTitle() {
		String countIdx = Integer.toString(stopIdx);
		String stopName = count.getStopName();
		if(stopName == null)
			stopName = "";
		return countIdx+" "+stopName;
	}
	
	private AbstractMQuestCommand getUpdateValuesCommand() {
		return new AbstractMQuestCommand(activity) {
			public void runCmd() {
				
				// order: out, in, manning
				final int[] newValues = new int[3];
				// Hidden or disabled fields are still read and keep their prefilled value.
				// Unparsable text becomes 0.
				newValues[0] = getValueWithoutException(outText.getText().toString());
				newValues[1] = getValueWithoutException(inText.getText().toString());
				newValues[2] = getValueWithoutException(manningText.getText().toString());
				
				controller.storeValues(
						stopIdx, 
						category.userIndex, 
						newValues[0], 
						newValues[1], 
						newValues[2]);
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The listener is cleared after its call, so this dialog reports a
						// completion at most once.
						listener.onCorrectCountDialogCompletes(category.userIndex, oldValues, newValues);
						listener = null;
					}
				});

			}

		};
	}

	/**
	 * Returns 0 for negative or unparsable input: "-5" gives 0, "abc" or "" logs an error and
	 * gives 0, and "3000000000" overflows int and also gives 0.
	 */
	private int getValueWithoutException(String text) {
		int result = 0;
		try {
			result = Integer.parseInt(text);
			if (result < 0) result = 0;
		} catch (NumberFormatException e) {
			log.error("Invalid input in correct count dialog", e);
		}
		return result;
	}

	private View initCorrectDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		ScrollView dialogLayout = 
			(ScrollView) inflater.inflate(R.layout.traffic_count_correct_dialog, null);
		// In the new module the count starts at 3 and drops by one for each column that cannot be
		// counted, so a category counting only out and in gets 2. The old module always uses 2.
		int actualNumberOfColumns = newModule ? 3 : 2;
		boolean outCountable = category.canCount(1);
		boolean inCountable = category.canCount(2);
		boolean manningCountable = category.canCount(3);
		if (newModule) {
			if (!inCountable) {
				actualNumberOfColumns--;
			}
			if (!outCountable) {
				actualNumberOfColumns--;
			}
			if (!manningCountable) {
				actualNumberOfColumns--;
			}
		}
		
		TableRow tmpRow = (TableRow) dialogLayout.findViewById(R.id.traffic_count_correct_dialog_row_1);
		// The same weight sum on all four rows lets the visible columns share the row width
		// evenly.
		tmpRow.setWeightSum(actualNumberOfColumns);
		tmpRow = (TableRow) dialogLayout.findViewById(R.id.traffic_count_correct_dialog_row_2);
		tmpRow.setWeightSum(actualNumberOfColumns);
		tmpRow = (TableRow) dialogLayout.findViewById(R.id.traffic_count_correct_dialog_row_3);
		tmpRow.setWeightSum(actualNumberOfColumns);
		tmpRow = (TableRow) dialogLayout.findViewById(R.id.traffic_count_correct_dialog_row_4);
		tmpRow.setWeightSum(actualNumberOfColumns);
		
		
		// In the old module out and in are always visible and manning never is. In the new module
		// visibility equals countability.
		boolean outLabelVisible = ((newModule) ? (outCountable) : (true));
		boolean inLabelVisible = ((newModule) ? (inCountable) : (true));
		boolean manningLabelVisible = ((newModule) ? (manningCountable) : (false));
		
		CountConfig.Texts countLabelsConfig = CountConfig.instance().getCountLabelConfig(controller.getQuestionnaire(), 
				I18NTexts.getI18NText("OUTGOING_LABEL"), 
                I18NTexts.getI18NText("INCOMING_LABEL"));
		
		CountConfig.Category.ColumnTexts columnTexts = category.getColumnTexts();
		
		TextView outLabelText, inLabelText, manningLabelText;
		outLabelText = (TextView) dialogLayout.findViewById(R.id.out_label);
		outLabelText.setText(newModule ? columnTexts.column1Header : countLabelsConfig.outLabel);
		outLabelText.setVisibility(outLabelVisible ? View.VISIBLE : View.GONE);
		inLabelText = (TextView) dialogLayout.findViewById(R.id.in_label);
		inLabelText.setText(newModule ? columnTexts.column2Header : countLabelsConfig.inLabel);
		inLabelText.setVisibility(inLabelVisible ? View.VISIBLE : View.GONE);
		manningLabelText = (TextView) dialogLayout.findViewById(R.id.manning_label);
		manningLabelText.setText(newModule ? columnTexts.column3Header : "");
		manningLabelText.setVisibility(manningLabelVisible ? View.VISIBLE : View.GONE);
		
		CountValues values = new CountValues(category.userIndex);
		Integer out = values.getOut(count);
		Integer in = values.getIn(count);
		Integer manning = values.getManning(count);
		// A missing stored value is shown as "0", so the recorded old value is then 0 as well.
		String outString = (out != null) ? out.toString() : "0";
		String inString = (in != null) ? in.toString() : "0";
		String manningString = (manning != null) ? manning.toString() : "0";
		
		outText = (EditText) dialogLayout.findViewById(R.id.out_text);
		outText.setText(outString);
		outText.setVisibility(outLabelVisible ? View.VISIBLE : View.GONE);
		inText = (EditText) dialogLayout.findViewById(R.id.in_text);
		inText.setText(inString);
		inText.setVisibility(inLabelVisible ? View.VISIBLE : View.GONE);
		manningText = (EditText) dialogLayout.findViewById(R.id.manning_text);
		manningText.setText(manningString);
		manningText.setVisibility(manningLabelVisible ? View.VISIBLE : View.GONE);
		
		// on/off modes
		outText.setEnabled(outCountable);
		inText.setEnabled(inCountable);
		manningText.setEnabled(manningCountable);
		
		// Each plus and minus button takes its column's enabled state and visibility, so hidden or
		// non-countable columns cannot be changed by button.
		initButton(dialogLayout, R.id.plus_out_button, outText, outCountable, true, outLabelVisible);
		initButton(dialogLayout, R.id.plus_in_button, inText, inCountable, true, inLabelVisible);
		initButton(dialogLayout, R.id.plus_manning_button, manningText, manningCountable, true, manningLabelVisible);

		
		initButton(dialogLayout, R.id.minus_out_button, outText, outCountable, false, outLabelVisible);
		initButton(dialogLayout, R.id.minus_in_button, inText, inCountable, false, inLabelVisible);
		initButton(dialogLayout, R.id.minus_manning_button, manningText, manningCountable, false, manningLabelVisible);
		
		final int[] oldIntValues = new int[3]; 
		// Read back from the fields rather than from the count, so a null stored value is recorded
		// as 0.
		oldIntValues[0] = getValueWithoutException(outText.getText().toString());
		oldIntValues[1] = getValueWithoutException(inText.getText().toString());
		oldIntValues[2] = getValueWithoutException(manningText.getText().toString());
		oldValues = oldIntValues;
		
		return dialogLayout;
	}
	
	private void initButton(View dialogLayout, int buttonID, final EditText textInput, 
			boolean isEnabledAsBoolean, final boolean increment, boolean visibilityAsBoolean) {
		View button = dialogLayout.findViewById(buttonID);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(increment)
					incrementTextValue(textInput);
				else
					decrementTextValue(textInput);
			}
		});
		button.setEnabled(isEnabledAsBoolean);
		button.setVisibility(visibilityAsBoolean ? View.VISIBLE : View.GONE);
	}

	protected void decrementTextValue(EditText textInput) {
		String strVal = textInput.getText().toString();
		int intVal = getValueWithoutException(strVal);
		// The value never goes below 0: "5" becomes "4", while "0" and "abc" both become "0".
		if(intVal-1>=0)
			strVal = Integer.toString(intVal-1);
		else
			strVal = Integer.toString(0);
		textInput.setText(strVal);
	}

	protected void incrementTextValue(EditText textInput) {
		String strVal = textInput.getText().toString();
		int intVal = getValueWithoutException(strVal);
		// The value is parsed first, so unparsable or negative text counts as 0 and becomes "1".
		int newVal = intVal+1;
		strVal = Integer.toString(newVal);
		textInput.setText(strVal);
	}

}
