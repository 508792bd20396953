/*
 * Shows a number field for each category that counts manning, filled from the stored count at the
 * stop, with a missing value shown as 0. OK writes each field back through
 * CountController.storeValues, keeping that category's out and in values. It then returns the
 * manning before and after in two five-slot arrays keyed by category index. Back finishes without
 * a result. fields runs parallel to categories and holds null for categories without a manning
 * column, which onOkSubmit skips.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;

/**
 * Edits the manning (people on board) of every category that counts it, at the stop given by the
 * extra "stopIdx" (from 1); the field of the category with index "categoryIdx" gets the focus. The
 * result holds the values before and after, by category index, as "old_manning_values" and
 * "new_manning_values".
 */
public class ManningActivity extends AbstractMQuestBaseActivity {

	private int stopIdx;

	private CountConfig.Category[] categories;

	private EditText[] fields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without the extra, the first stop is edited.
		stopIdx = getIntent().getIntExtra("stopIdx", 1);
		setContentView(R.layout.mquest_traffic_legacy_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onMQuestCreate() {
		((TextView) findViewById(R.id.survey_element_text_view)).setText(I18NTexts.getI18NText("TRAFFIC_MANNING_LABEL"));

		// Category index 0 gets the focus when no index is given.
		int focusedCategory = getIntent().getIntExtra("categoryIdx", 0);
		ICount count = CountController.getInstance(this).getCount(stopIdx);
		categories = CountConfig.instance().getCategories(true);
		fields = new EditText[categories.length];
		LinearLayout container = (LinearLayout) findViewById(R.id.qntype_choice_answer_container);
		for (int i = 0; i < categories.length; i++) {
			// Count indicator 3 is manning; a skipped category leaves fields[i] null.
			if (!categories[i].canCount(3)) {
				continue;
			}
			TextView label = new TextView(this);
			label.setText(categories[i].getName() + " - " + categories[i].getColumnTexts().column3Header);
			container.addView(label);
			// CountValues is keyed by userIndex, while the focus check and the result arrays use
			// getIndex.
			Integer manning = new CountValues(categories[i].userIndex).getManning(count);
			fields[i] = new EditText(this);
			fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			fields[i].setText(String.valueOf(manning != null ? manning.intValue() : 0));
			container.addView(fields[i]);
			if (categories[i].getIndex() == focusedCategory) {
				fields[i].requestFocus();
			}
		}

		findViewById(R.id.qntype_navigationbar).setVisibility(View.GONE);
		View navBar = findViewById(R.id.mquest_questioning_navigation_bar);
		navBar.setVisibility(View.VISIBLE);
		View backButton = navBar.findViewById(R.id.questioning_navigation_bar_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View okButton = navBar.findViewById(R.id.questioning_navigation_bar_right_button);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkSubmit();
			}
		});
	}

	/**
	 * Stores the manning values and hands the old and new ones back.
	 */
	protected void onOkSubmit() {
		CountController controller = CountController.getInstance(this);
		ICount count = controller.getCount(stopIdx);
		// Categories without a field stay 0 in both arrays.
		int[] oldValues = new int[5];
		int[] newValues = new int[5];
		for (int i = 0; i < categories.length; i++) {
			if (fields[i] == null) {
				continue;
			}
			CountValues values = new CountValues(categories[i].userIndex);
			Integer out = values.getOut(count);
			Integer in = values.getIn(count);
			Integer manning = values.getManning(count);
			int index = categories[i].getIndex();
			// The old value is read before storing; a manning never counted reports 0, so the
			// change reads as 0 to the new value.
			oldValues[index] = manning != null ? manning.intValue() : 0;
			newValues[index] = parse(fields[i].getText().toString());
			// All three columns are written, so a null out or in becomes 0 here, e.g. out null, in
			// 3 and a field of "5" store 0, 3, 5.
			controller.storeValues(stopIdx, categories[i].userIndex, out != null ? out.intValue() : 0,
					in != null ? in.intValue() : 0, newValues[index]);
		}
		Intent data = new Intent();
		// Both arrays use the category-index layout that validateManningLimits reads.
		data.putExtra("old_manning_values", oldValues);
		data.putExtra("new_manning_values", newValues);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Empty or non-numeric text gives 0, as do negative numbers.
	 */
	private static int parse(String text) {
		try {
			// Examples: " 12 " gives 12, "-3" gives 0, "" gives 0, and a number too large for an
			// int throws NumberFormatException and gives 0.
			return Math.max(0, Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
