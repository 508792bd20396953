/*
 * Builds a survey form screen at runtime from the form held by the shared QuestioningController,
 * and sends the user's answer back through that controller. createFormLayout puts a button for
 * each type-2 command at the bottom right and a question view from each type-10 field at the top.
 * It places a single-choice list from each type-1 field between them, using fixed view ids.
 * Pressing the button shows a wait screen and queues work on BackendThread. That work writes the
 * chosen list position into each type-1 field and then calls the controller's form command.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormCmd;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class MQuestFormActivity extends AbstractMQuestBaseActivity {
	private ListView listView;
	private QuestioningController questioningController;

	@Override
	protected void onMQuestCreate() {
		// The controller is fetched as a shared instance and given this activity as context before
		// the layout reads its survey form.
		questioningController = QuestioningController.getInstance();
		questioningController.setContext(this);
		setContentView(createFormLayout());
	}

	private RelativeLayout createFormLayout() {
		ISurveyForm loadedSurveyForm = questioningController.getSurveyForm();
		ISurveyFormField[] formFields = loadedSurveyForm.getFormFields();
		ISurveyFormCmd[] cmds = loadedSurveyForm.getCommands();
		setTitle(loadedSurveyForm.getTitel());
		// create text question, buttons, checklist
		RelativeLayout rL = new RelativeLayout(this);

		rL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Only commands whose type id is 2 get a button.
		for (int k = 0; k < cmds.length; ++k) {
			// Commando is own Button Type?
			if (cmds[k].getCommandTypeId() == 2) {

				Button mQuestButton = new Button(this);
				mQuestButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				((LayoutParams) mQuestButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((LayoutParams) mQuestButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mQuestButton.setText(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
				// Id 9998 is the anchor for the list view's ABOVE rule, keeping the list clear of
				// the button.
				mQuestButton.setId(9998);

				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();

				// The button takes 40% of the display width: a 1080 px wide display gives 1080 /
				// 2.5 = 432 px.
				mQuestButton.setWidth((int) (width / 2.5));

				mQuestButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The wait screen is shown first. The answer is then collected and the
						// command sent on BackendThread, in that order, so the chosen index is
						// stored before the controller acts on the form.
						showWaitscreen("");
						BackendThread.setTodo(new Runnable() {
							public void run() {
								prepareFormResponse();
								questioningController.surveyFormCommand();
							}

						});

					}
				});
				rL.addView(mQuestButton);
			}
		}

		for (int i = 0; i < formFields.length; ++i) {
			if (formFields[i].getType() == 10) {
				// create text question

				LayoutInflater Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout questionLayout = (LinearLayout) Inflater.inflate(R.layout.mquest_textview_with_image, null);
				// Id 9999 is the anchor for the list view's BELOW rule, so the list starts under
				// the question text.
				questionLayout.setId(9999);
				((TextView) questionLayout.findViewById(R.id.qntype_question)).setText(formFields[i].getValue());

				rL.addView(questionLayout);

			} else if (formFields[i].getType() == 1) {

				// Kept in a field because prepareFormResponse later reads its checked position.
				listView = new ListView(this);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				((LayoutParams) listView.getLayoutParams()).addRule(RelativeLayout.BELOW, 9999);
				((LayoutParams) listView.getLayoutParams()).addRule(RelativeLayout.ABOVE, 9998);

				ArrayAdapter<String> uAdapter = new ArrayAdapter<>(this, R.layout.mquest_list_view_item_ss, formFields[i].getChoices());

				listView.setAdapter(uAdapter);
				rL.addView(listView);
			}
		}
		return rL;
	}

	private void prepareFormResponse() {
		// Leaves every field unchanged when no form is loaded.
		if (questioningController.getSurveyForm() != null) {
			ISurveyFormField[] formFields = questioningController.getSurveyForm().getFormFields();

			for (int i = 0; i < formFields.length; ++i) {
				if (formFields[i].getType() == 1) {
					int choicesLength = formFields[i].getChoices().length;
					int[] choosenIdx = new int[choicesLength];
					// mark the checked list item as chosen
					for (int k = 0; k < choicesLength; ++k) {
						// Only the index equal to the checked position is set to 1. With 4 choices
						// and item 2 checked, the result is [0,0,1,0]. With no selection,
						// getCheckedItemPosition returns -1, so the array stays all zeros.
						if (k == listView.getCheckedItemPosition()) {
							choosenIdx[k] = 1;
						}
					}
					formFields[i].setChoosenIdx(choosenIdx);
				}

			}
		}
	}

	/**
	 * Back presses are ignored, since the default super call, which would finish the activity, is
	 * skipped.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}
}
