/*
 * Shows one checkbox per count category and turns the ticks into flags indexed by category index.
 * In start-ride mode the boxes start from the remembered selection. There, OK runs
 * CountController.startNewRide inside a command with the ride extras, and Back opens the start
 * screen. In change mode the boxes start from the current ride's selection, and OK stores the new
 * selection and finishes with RESULT_CATEGORIES_CHANGED.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;

/**
 * Lets the counter choose the count categories of a ride: before the ride starts (extra
 * "cntCatExtraIntent" 201, with the ride extras of {@link RideNumberActivity}), or during the ride
 * from the count screen (202), which then gets result code {@link #RESULT_CATEGORIES_CHANGED}.
 */
public class CountCategorySelectActivity extends AbstractMQuestBaseActivity {

	public static final String MODE_KEY = "cntCatExtraIntent";

	public static final int MODE_START_RIDE = 201;

	public static final int MODE_CHANGE_SELECTION = 202;

	public static final int RESULT_CATEGORIES_CHANGED = 524;

	/**
	 * categories and checkBoxes run in parallel: checkBoxes[i] belongs to categories[i], while
	 * selection arrays are keyed by the category's own index.
	 */
	private CountConfig.Category[] categories;

	private CheckBox[] checkBoxes;

	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without the extra, the screen behaves as the start of a ride.
		mode = getIntent().getIntExtra(MODE_KEY, MODE_START_RIDE);
		setContentView(R.layout.mquest_traffic_legacy_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onMQuestCreate() {
		((TextView) findViewById(R.id.survey_element_text_view)).setText(I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_SELECT"));

		CountController controller = CountController.getInstance(this);
		// The remembered selection is null when the questionnaire does not remember it or nothing
		// was stored.
		boolean[] selection = mode == MODE_CHANGE_SELECTION ? controller.getCategorySelection()
				: controller.getRememberedCategorySelection(this);
		categories = CountConfig.instance().getCategories(true);
		checkBoxes = new CheckBox[categories.length];
		LinearLayout container = (LinearLayout) findViewById(R.id.qntype_choice_answer_container);
		for (int i = 0; i < categories.length; i++) {
			int index = categories[i].getIndex();
			checkBoxes[i] = new CheckBox(this);
			checkBoxes[i].setText(categories[i].getName());
			// With no selection every box starts ticked. Otherwise a box is ticked only if its
			// index lies inside the array and is set, e.g. index 4 with a three-flag array starts
			// unticked.
			checkBoxes[i].setChecked(selection == null || (index < selection.length && selection[index]));
			container.addView(checkBoxes[i]);
		}

		// The layout's own navigation bar is hidden, and the questioning bar's left and right
		// buttons serve as Back and OK.
		findViewById(R.id.qntype_navigationbar).setVisibility(View.GONE);
		View navBar = findViewById(R.id.mquest_questioning_navigation_bar);
		navBar.setVisibility(View.VISIBLE);
		View backButton = navBar.findViewById(R.id.questioning_navigation_bar_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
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
	 * @return one flag per category index
	 */
	private boolean[] getSelection() {
		// Five flags, one per category index 0 to 4; flags of categories not listed here stay
		// false.
		boolean[] selection = new boolean[5];
		for (int i = 0; i < categories.length; i++) {
			selection[categories[i].getIndex()] = checkBoxes[i].isChecked();
		}
		return selection;
	}

	protected void onOkSubmit() {
		final boolean[] selection = getSelection();
		if (mode == MODE_CHANGE_SELECTION) {
			CountController.getInstance(this).setCategorySelection(selection);
			setResult(RESULT_CATEGORIES_CHANGED);
			finish();
			return;
		}
		// The wait screen stays up while the command starts the ride and then the questioning; the
		// activity finishes after that.
		showWaitscreen("");
		final Bundle extras = getIntent().getExtras();
		new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				// Missing extras fall back to result -1, meaning a new result, flag 0, meaning a
				// new ride, and no training.
				CountController.getInstance(activity).startNewRide(activity,
						extras.getString(RideNumberActivity.TASK_ID_KEY),
						extras.getLong(RideNumberActivity.RIDE_ID_KEY),
						extras.getInt(RideNumberActivity.RESULT_ID_KEY, -1),
						extras.getInt(RideNumberActivity.RIDE_START_FLAG_VALUE, 0),
						extras.getBoolean(RideNumberActivity.TRAINING_MODE, false),
						selection);
				activity.finish();
			}
		}.startCommand();
	}

	@Override
	public void onBackPressed() {
		// In both modes the activity finishes without setting a result, so in change mode the
		// caller does not get RESULT_CATEGORIES_CHANGED.
		if (mode == MODE_START_RIDE) {
			showWaitscreen("");
			new ShowStartCommando(this).startCommand();
		}
		finish();
	}
}
