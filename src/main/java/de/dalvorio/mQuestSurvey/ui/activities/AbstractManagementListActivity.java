package de.dalvorio.mQuestSurvey.ui.activities;

import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the management lists: an info text, a list of {@link #listData} to choose from, and OK and Cancel.
 */
public abstract class AbstractManagementListActivity extends AbstractMQuestBaseActivity
{
	protected TextView infoView;

	protected ListView listView;

	protected String[] listData = new String[0];

	@Override
	protected void onMQuestCreate()
	{
		setContentView(R.layout.mquest_management_list);
		infoView = findViewById(R.id.management_list_info);
		listView = findViewById(R.id.management_list);
		Button ok = findViewById(R.id.management_list_ok);
		ok.setText(I18NTexts.getI18NText("OK_COMMAND_LABEL"));
		ok.setOnClickListener(v -> onOkSubmit());
		Button cancel = findViewById(R.id.management_list_cancel);
		cancel.setText(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		cancel.setOnClickListener(v -> onCancelSubmit());
		initManagementListView();
	}

	/**
	 * Fills the info text and the list.
	 */
	protected abstract void initManagementListView();

	protected abstract void onOkSubmit();

	protected abstract void onCancelSubmit();

	/**
	 * @return the entries of {@link #listData} checked in the list
	 */
	protected String[] getSelectedItems()
	{
		List<String> selected = new ArrayList<>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; checked != null && i < listData.length; i++)
		{
			if (checked.get(i))
			{
				selected.add(listData[i]);
			}
		}
		return selected.toArray(new String[0]);
	}
}
