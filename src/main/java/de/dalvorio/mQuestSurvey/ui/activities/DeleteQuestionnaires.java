/*
 * Builds a multiple-choice list from the questionnaire names passed in the intent. On OK it asks
 * for confirmation, then shows a wait screen and runs the deletion.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DeleteQuestionnairesCommando;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Lists the questionnaires of the extra <code>delete_questionnaire_list</code>; the ones the user checks and confirms
 * are deleted by the {@link DeleteQuestionnairesCommando}.
 */
public class DeleteQuestionnaires extends AbstractManagementListActivity
{
	@Override
	protected void initManagementListView()
	{
		setTitle(I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_PROJECTS_TITLE"));
		infoView.setText(I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_PROJECTS_INFO"));
		String[] questionnaires = getIntent().getStringArrayExtra("delete_questionnaire_list");
		// Without the extra, listData keeps the base class's empty array, so the list is empty and
		// OK finds nothing checked.
		if (questionnaires != null)
		{
			listData = questionnaires;
		}
		// Multiple choice mode is required for getCheckedItemPositions, which getSelectedItems
		// reads.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, listData));
	}

	@Override
	protected void onOkSubmit()
	{
		final String[] selectedItems = getSelectedItems();
		// With nothing checked, OK does nothing: no dialog is shown and the screen stays open.
		if (selectedItems.length == 0)
		{
			return;
		}
		// The cancel command is null, so declining the dialog deletes nothing.
		DialogFactory.displayOkOrCancelDialog(this, I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_PROJECTS_TITLE"),
				I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_DELETE_PROJECTS"), 3, new AbstractMQuestCommand(this)
				{
					@Override
					public void runCmd()
					{
						showWaitscreen(I18NTexts.getI18NText("CHOICE_DIALOG_DELETING_ACTION_STRING"));
						new DeleteQuestionnairesCommando(activity, selectedItems).run();
					}
				}, null);
	}

	@Override
	protected void onCancelSubmit()
	{
		// Cancel closes the screen without deleting anything.
		finish();
	}
}
