/*
 * Lists the data sets of the given tasks and lets the user act on one. onCreate inflates the
 * layout into the root stub, shows the wait screen and runs loadDataSets inside an
 * AbstractMQuestCommand, then posts showDataSets to the UI thread. loadDataSets fills the dataSets
 * field, which showDataSets hands to the adapter and which the click handler reads back by
 * position, so the list must be complete before showDataSets runs. Picking an entry runs a restart
 * or a summary through SurveyStarter in another command.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.datasets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.core.mese.util.DateTimeUtilExt;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.mese.types.ResultStatusTypes;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.SurveyStarter;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The data set history of the tasks in the extra <code>tasks</code>: their data sets, chosen by the bit mask of the
 * extra <code>filter</code> (1 completed, 2 canceled, 4 paused) and sorted by the extra <code>sorting</code> (1 start
 * time, 2 end time) in the order of <code>sort-asc</code>. A data set can be restarted or shown as a summary.
 */
public class DataSetBrowserActivity extends AbstractAppCompatActivity {

	private static final int FILTER_COMPLETED = 1;
	private static final int FILTER_CANCELED = 2;
	private static final int FILTER_PAUSED = 4;
	/**
	 * Only the value 1 sorts by start time; any other sorting value, including the default 2,
	 * sorts by end time.
	 */
	private static final int SORT_BY_START = 1;

	/**
	 * The adapter and the click handler share this list, so a clicked position indexes the same
	 * data set that was shown.
	 */
	private final List<DataSet> dataSets = new ArrayList<>();

	/** One data set of a task, as listed. */
	private static class DataSet {
		String questionnaire;
		String label;
		int resultId;
		long time;

		@Override
		public String toString() {
			return label;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub stub = findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_data_set_browser);
		stub.inflate();
		setTitle(getIntent().getStringExtra("title"));
		// The empty wait screen covers the loading and is hidden again in showDataSets.
		showProgress("");
		new AbstractMQuestCommand(this) {
			@Override
			public void runCmd() {
				loadDataSets();
				// Views may only be touched on the UI thread, so the display step is posted there
				// after loading.
				runOnUiThread(() -> showDataSets());
			}
		}.startCommand();
	}

	@Override
	protected int getFabDrawableId() {
		return NO_FAB;
	}

	private void loadDataSets() {
		String[] taskIds = getIntent().getStringArrayExtra("tasks");
		// The default 7 sets all three bits, so without the extra, completed, canceled and paused
		// data sets are all listed.
		final int filter = getIntent().getIntExtra("filter", FILTER_COMPLETED | FILTER_CANCELED | FILTER_PAUSED);
		final boolean byStart = getIntent().getIntExtra("sorting", 2) == SORT_BY_START;
		// Without the extra the order is descending, newest first.
		final boolean ascending = getIntent().getBooleanExtra("sort-asc", false);
		ITaskDAO taskDAO = MQuest.getInstance(this).getBaseFactory().getTaskDAO();
		IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		// If the tasks extra is missing, the loop never runs and the empty view is shown.
		for (int i = 0; taskIds != null && i < taskIds.length; i++) {
			String taskName = taskDAO.loadTaskName(taskIds[i]);
			String questionnaire = taskDAO.loadQuestionnaireName(taskIds[i]);
			for (int resultId : resultsDAO.getResultIdListOfTask(taskIds[i], states(filter))) {
				IBResult result = resultsDAO.getResult(questionnaire, resultId);
				// Results that the DAO cannot load are left out of the list.
				if (result == null) {
					continue;
				}
				DataSet dataSet = new DataSet();
				dataSet.questionnaire = questionnaire;
				dataSet.resultId = resultId;
				// Falls back to the start time when the end time is not positive; e.g. start 1000
				// and end 0 gives 1000 even when sorting by end.
				dataSet.time = byStart || result.getEndtime() <= 0 ? result.getStarttime() : result.getEndtime();
				// The label has two lines, the task name and the date; paused data sets get a
				// suffix so they stand out.
				dataSet.label = taskName + "\n" + DateTimeUtilExt.date2String(dataSet.time)
						+ (result.getStatus() == ResultStatusTypes.PAUSED ? " (" + i18n("PAUSED_DATA_SETS") + ")" : "");
				dataSets.add(dataSet);
			}
		}
		Collections.sort(dataSets, new Comparator<DataSet>() {
			@Override
			public int compare(DataSet a, DataSet b) {
				// Descending order swaps the arguments instead of negating the result.
				return ascending ? Long.compare(a.time, b.time) : Long.compare(b.time, a.time);
			}
		});
	}

	/**
	 * Turns the filter bits into the status values the DAO selects by; e.g. filter 6 (canceled and
	 * paused) gives CANCELED and PAUSED, while bit 1 alone adds the five completed states.
	 */
	private static int[] states(int filter) {
		List<Integer> states = new ArrayList<>();
		if ((filter & FILTER_COMPLETED) != 0) {
			Collections.addAll(states, ResultStatusTypes.NEW, ResultStatusTypes.OLD, ResultStatusTypes.MODIFIED,
					ResultStatusTypes.COPIED, ResultStatusTypes.SYNCHRONIZED);
		}
		if ((filter & FILTER_CANCELED) != 0) {
			states.add(ResultStatusTypes.CANCELED);
		}
		if ((filter & FILTER_PAUSED) != 0) {
			states.add(ResultStatusTypes.PAUSED);
		}
		int[] result = new int[states.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = states.get(i);
		}
		return result;
	}

	private void showDataSets() {
		hideWaitScreen();
		ListView list = findViewById(R.id.mq_data_set_list);
		TextView empty = findViewById(R.id.mq_data_set_empty);
		empty.setText(i18n("DATA_SET_HISTORY_EMPTY"));
		list.setEmptyView(empty);
		// ArrayAdapter shows each item's toString, which is its label.
		list.setAdapter(new ArrayAdapter<>(this, R.layout.mquest_list_view_item_ss, dataSets));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showActions(dataSets.get(position));
			}
		});
	}

	/**
	 * Offers to restart the data set or to show its summary.
	 */
	private void showActions(final DataSet dataSet) {
		// The order matters: index 0 restarts and index 1 shows the summary, as matched by which
		// below.
		String[] actions = { i18n("ACTION_RESTART_SURVEY"), i18n("ACTION_DATA_SET_SUMMARY") };
		new AlertDialog.Builder(this).setTitle(dataSet.label).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				showProgress("");
				new AbstractMQuestCommand(DataSetBrowserActivity.this) {
					@Override
					public void runCmd() {
						if (which == 0) {
							SurveyStarter.instance().restartSurveyCommand(activity, dataSet.questionnaire, dataSet.resultId);
						} else {
							SurveyStarter.instance().presentDataSetSummary(activity, dataSet.questionnaire, dataSet.resultId);
						}
					}
				}.startCommand();
			}
		}).show();
	}
}
