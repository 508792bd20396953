/*
 * Runs the start screen that lists the user's survey tasks and lets the user start, inspect or
 * generate results for them. onCreate fills the layout stub, then either hands an alarm launch
 * straight to the base class or builds the UI, possibly queuing a first-start sync.
 * initializeProjects picks tasks through the persisted category context, builds a TaskListAdapter
 * from the visible ones and then wires the list, the info line, the sync or post-init step and the
 * search on the UI thread. While the activity is resumed, a broadcast receiver for task update
 * events refreshes the same adapter in place through updateTaskList.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey._mq.ui.base.views.UI;
import de.dalvorio.mQuestSurvey._mq.ui.management.datasets.DataSetBrowserActivity;
import de.dalvorio.mQuestSurvey.adaptor.TaskListAdapter;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ResultGenCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowPreStartScreenCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.TwoTabAppLeaver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Content-View activity managing the questionnaire chooser start screen of mQuest.
 */
public class MQuestStart extends AbstractStartScreenActivity {

	/**
	 * Created in onResume only when null, and dropped in onPause, so each resume cycle registers a
	 * fresh instance.
	 */
	private TaskEventBroadcastReceiver receiver;
	/**
	 * Read once by the task-loading callback and reset there, so later reloads of the screen do
	 * not sync again.
	 */
	private boolean syncOnFirstAppStart = false;
	/**
	 * Keeps registerReceiver and unregisterReceiver paired, because unregistering a receiver that
	 * is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MQuest.getConfiguration().setRootActivityClass(MQuestStart.class);
				
		// second part of the layout init
		ViewStub layoutStub = (ViewStub) findViewById(R.id.layout_stub);
		layoutStub.setLayoutResource(R.layout.mquest_start);
		layoutStub.inflate();
		
		boolean activityCalledFromAlarm = false;
		Bundle bundle = getIntent().getExtras();
		activityCalledFromAlarm = StartTools.isActivityCalledFromAlarm(bundle); 
		 
		if (activityCalledFromAlarm) {
			// On the alarm path the task list, title and FAB are never set up, so
			// getTaskListAdapter returns null for this instance.
			super.startQuestioningFromAlarm(bundle);			
		} else {					
			boolean isFirstAppStart = MQuestWelcome.isFirstAppStart(this);
			// Computed before initUIComponents because the asynchronous list setup reads this
			// field to decide between sync and postInitializeActions.
			syncOnFirstAppStart = StartTools.triggerSync(isFirstAppStart);
			initUIComponents();
			
			if (isFirstAppStart) {
				// Clearing the flag here makes MQuestWelcome.isFirstAppStart return false on every
				// later launch.
				MQuestWelcome.disableWelcomeDialog(this);
				if (MQuestConfiguration.isProductionReadyOnInstall) {					
					// Leaves onCreate early, so the branded server settings below are not applied
					// in this case.
					return;
				} if (MQuestConfiguration.isBrandedMquest) {
					MQuestWelcome.applyInitialQuestServerSettings(this, 42);
				}
			}
		}
		
	}

	
	@Override
	protected void reloadScreen() {
		super.reloadScreen();
		// Rebuilds title, task list, sync info and FAB after the base class reload.
		initUIComponents();
	}
	

	private void initUIComponents() {
		super.applyTitle();
		initializeProjects();
		showSyncInfo();
		super.initFab();
	}
	
	
	private void initializeProjects() {
	  // The wait screen is shown before the command starts. If getTasksToLoad returns null,
	  // nothing is posted to the UI thread, and this method does not hide the wait screen.
	  super.showWaitscreen("");
	  
	  final AbstractMQuestCommand initProjectsCommand = new AbstractMQuestCommand(this) {
	  	@Override
	  	public void runCmd() {
  			final IMQuestTaskBL taskBL = MQuest.getInstance(MQuestStart.this).getBaseFactory().getMQuestTaskBL();
  			// Null here means no tasks were loaded, for example when the pre-start category screen
  			// was opened instead.
  			final IBTask[] allTasks = getTasksToLoad();		// apply taskfilter:
  			if (allTasks != null) {
	  			// The adapter gets only the visible tasks, while the hint about tasks that may
	  			// appear later is computed from the full list.
	  			final IBTask[] visibleTasks = taskBL.getVisibleTasks(allTasks);
	  			final TaskListAdapter adapter = initializeTaskListAdapter(allTasks, visibleTasks, taskBL);								
				// View work is posted with runOnUiThread because the views may only be changed on
				// the UI thread.
				activity.runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						initializeTaskListView(adapter, taskBL);
						initializeAdditionalTasksInfo(allTasks);
						
					  	if (syncOnFirstAppStart) {
					  		syncOnFirstAppStart = false;
				    		// The first-start sync replaces postInitializeActions for this pass
				    		// only. The flag is cleared first, so a reload caused by the sync does
				    		// not start another one.
				    		MQuestStart.super.sync();
				    	} else {
				    		postInitializeActions();			    		
				    	}
					  	// Runs after the adapter is set, because setupSearch decides by the
					  	// adapter's item count.
					  	MQuestStart.this.setupSearch();
					}
				});  			  
  			}
	  	}
	  };			
	  initProjectsCommand.startCommand();
	 
	}
	
	
	/**
	 * Splits the stored sort setting on semicolons, e.g. "a;b" gives {"a", "b"}. Returns null when
	 * the property is unset.
	 */
	private String[] getTaskSortIndicator(IMQuestPropertiesDAO propertiesDAO) {
		String taskListSortIndicator = propertiesDAO.getUTF(MQuestConfigurationKeys.START_SCREEN_TASK_LIST_SORT_INDICATOR, true, true);
		if (taskListSortIndicator != null) {
			String[] components = taskListSortIndicator.split(";");
			return components;
		}
		return null;
	}
	
	
	/**
	 * Takes one of three outcomes. With a category chosen, it loads the tasks of that category's
	 * questionnaires. With no categories or only the default one, it loads all tasks. Otherwise it
	 * opens the pre-start screen and returns null.
	 */
	private IBTask[] getTasksToLoad() {
		final AbstractQuestioningBaseFactory baseFactory = MQuest.getInstance(this).getBaseFactory();
		IMQuestPropertiesDAO propertiesDAO = baseFactory.getMQuestPropertiesDAO();
		IQuestionnaireDAO qnnaireDAO = baseFactory.getQnnaireDAO();
		ITaskDAO taskDAO = baseFactory.getTaskDAO();
		IBTask[] tasksToLoad = null;
		
		String[] taskSortIndicator = getTaskSortIndicator(propertiesDAO);
		String applicationLanguage = propertiesDAO.getApplicationLanguage();
		IPreStartScreenCategory[] categories = qnnaireDAO.getAllCategories();
		String categoryId = getCategoryId(propertiesDAO, categories);
				
		if (categoryId != null) {
			String[] surveyIds = qnnaireDAO.getQuestionnairesByCategory(categoryId);
			if (surveyIds.length > 0) {
				tasksToLoad = taskDAO.loadTasksForQuestionnairesOfCategory(surveyIds, applicationLanguage, taskSortIndicator);		
			} else {
				// A category without questionnaires sends the user back to category selection, and
				// null is returned.
				new ShowPreStartScreenCommando(this).runCmd();	
			}
		} else if ((categories == null) || (categories.length <= 0) || isOnlyDefaultCategory(categories)) {			
			// if there exist no categories or if there only exists the default one, show all tasks
			tasksToLoad = taskDAO.loadAllTasks(applicationLanguage, taskSortIndicator);
		} else {
			new ShowPreStartScreenCommando(this).runCmd();
		} 
		
		return tasksToLoad;
	}
	
	
	/**
	 * A category is resolved only when real categories exist. An intent bundle takes precedence
	 * and its "category" value is persisted, which stores null when the key is missing. Without a
	 * bundle the persisted context is used. Otherwise the context is cleared, so a stale category
	 * cannot filter an uncategorized setup.
	 */
	private String getCategoryId(IMQuestPropertiesDAO propertiesDAO, IPreStartScreenCategory[] categories) {
		String categoryId = null;
		if ((categories != null) && (categories.length > 0) && !isOnlyDefaultCategory(categories)) {
    	// get category for showing the right projects in the start-view
			Bundle bundle = getIntent().getExtras();
	   	if (bundle != null) {
	   		categoryId = bundle.getString("category");
	   		propertiesDAO.setUTF(MQuestConfigurationKeys.CATEGORY_CONTEXT, categoryId, true);
	   	} else {
	   		categoryId = propertiesDAO.getUTF(MQuestConfigurationKeys.CATEGORY_CONTEXT, true, true);
	    }
		} else {
			propertiesDAO.setUTF(MQuestConfigurationKeys.CATEGORY_CONTEXT, null, true);	
		}
		return categoryId;
	}
	
	
	private void initializeAdditionalTasksInfo(IBTask[] mQuestTasks) {
		AbstractQuestioningBaseFactory baseFactory = MQuest.getInstance(this).getBaseFactory();
		// Given the unfiltered tasks, so hidden tasks can still trigger the hint.
		boolean tasksInFutureOrPast = baseFactory.getMQuestTaskBL().tasksMayAppearSoon(mQuestTasks);
		TextView infoView = ((TextView)findViewById(R.id.start_screen_invisible_tasks_info));
		if(tasksInFutureOrPast) {
			infoView.setVisibility(View.VISIBLE);
			infoView.setText(I18NTexts.getI18NText("ADDITIONAL_INVISIBLE_TASKS_INFORMATION"));
		} else {
			infoView.setVisibility(View.GONE);
		}	
	}
	
	
	private TaskListAdapter initializeTaskListAdapter(IBTask[] allTasks, IBTask[] tasks, IMQuestTaskBL taskBL) {
		HashMap<String, QuestionnaireInfosTO> projectInfoMap = getProjectInfos(tasks);
		TaskListAdapter adapter = new TaskListAdapter(this, taskBL);
		adapter.setTasks(tasks, projectInfoMap);		
		return adapter;
	}
	
	
	/**
	 * Maps each task ID to its questionnaire info. Null or empty input gives an empty map, and a
	 * duplicate ID keeps the info of its last task.
	 */
	private HashMap<String, QuestionnaireInfosTO> getProjectInfos(IBTask[] tasks) {
		HashMap<String, QuestionnaireInfosTO> projectInfoMap = new HashMap<String, QuestionnaireInfosTO>();			
		if (tasks != null && tasks.length > 0) {
			for (IBTask task : tasks) {				
				QuestionnaireInfosTO projectInfo = ManagementController.getInstance(this).getProjectInfosTO(task);
				projectInfoMap.put(task.getId(), projectInfo);
			}
		}		
		return projectInfoMap;
	}
	
	
	private void initializeTaskListView(final TaskListAdapter adapter, final IMQuestTaskBL taskBL) {
		ListView tasksListView = (ListView) findViewById(R.id.start_screen_task_list);
		// The list shows the no-projects container whenever the adapter has no items.
		tasksListView.setEmptyView(initQuestionnaireChooserEmptyView());
		tasksListView.setAdapter(adapter);
		tasksListView.setClickable(true);
		tasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				TaskListAdapter adapter = (TaskListAdapter) parent.getAdapter();
				final IBTask task = (IBTask) adapter.getItem(position);
				// A configuration flag decides whether a tap starts the survey directly or opens
				// the details screen.
				if (MQuestConfiguration.startSurveyOnTaskListElementClick) {
					startQuestioning(task, taskBL);
				} else {
					showTaskDetails(task);
				}
			}
		});
		tasksListView.setLongClickable(true);
		tasksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				TaskListAdapter adapter = (TaskListAdapter) parent.getAdapter();
				final IBTask task = (IBTask) adapter.getItem(position);
				showTaskListContextMenu(task);
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
	}
	
	
	/**
	 * Returns null until a TaskListAdapter has been attached, e.g. on the alarm path or before the
	 * loading command has finished.
	 */
	private TaskListAdapter getTaskListAdapter() {
		View taskListView = findViewById(R.id.start_screen_task_list);
		if (taskListView != null) {
			ListAdapter adapter = ((ListView)taskListView).getAdapter();
			if (adapter != null) {
				return (TaskListAdapter) adapter;
			}			
		}
		return null;
	}
	
	
	public void showTaskDetails(final IBTask _task) {
		super.showWaitscreen("");		
		Intent intent = new Intent(this, TaskDetailsActivity.class);
		intent.putExtra("task-id", _task.getId());
		intent.putExtra("project-infos", getProjectInfo(_task.getId()));
		// Request code 202. Any RESULT_OK coming back reloads the whole screen through
		// onActivityResult.
		startActivityForResult(intent, 202);
	}
	
	
	private QuestionnaireInfosTO getProjectInfo(final String taskId) {
		ListView taskListView = ((ListView)findViewById(R.id.start_screen_task_list));
    	// Assumes an adapter is already set on the list. The info comes from the map built in
    	// getProjectInfos.
    	TaskListAdapter adapter = (TaskListAdapter)taskListView.getAdapter();		
		return adapter.getProjectInfo(taskId);
	}
	
	
	public void startQuestioning(IBTask task, IMQuestTaskBL taskBL) {
		QuestionnaireInfosTO questionnaireInfo = getProjectInfo(task.getId());
		// Tasks without questionnaire info are ignored silently.
		if (questionnaireInfo == null) {
			return;
		}
		// The task business logic decides whether the task can start, also using whether its
		// questionnaire is available on the device.
		if (taskBL.isTaskStartable(task, questionnaireInfo.isQuestionnaireIsAvailable())) {
			showWaitscreen(I18NTexts.getI18NText("QUESTIONING_WAIT_SCREEN_PREPARING_QUESTIONING_MSG"));
			SurveyStarter.instance().startSurveyForTask(task, this);
		}
	}
	
	
	private View initQuestionnaireChooserEmptyView() {
		final View emptyViewContainer = findViewById(R.id.start_screen_no_projects_info_container);
	  	TextView noProjectsMessageTextView = (TextView)findViewById(R.id.start_screen_no_projects_info_text);
	  	ManagementControl controller = ManagementControl.instance();
	  	// The empty-list text tells the user to log in when login is possible, and otherwise says
	  	// there are no projects on the device.
	  	if (controller.canLogin(this)) {
	  		noProjectsMessageTextView.setText(I18NTexts.getI18NText("START_SCREEN_NO_PROJECTS_PLEASE_LOGIN"));
	  	} else {
	  		noProjectsMessageTextView.setText(I18NTexts.getI18NText("START_SCREEN_NO_PROJECTS_ON_DEVICE_MSG"));
	  	}
		return emptyViewContainer;
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // The switch is on resultCode, not requestCode, so a matching code from any started
	    // activity triggers the action.
	    switch (resultCode) {
	      case RESULT_OK:
	    	  reloadScreen();
	    	  break; 
	      case 510://SHOW_EMPTY_VIEW:
	    	  // The returned view is discarded. The call only refreshes the empty-list text.
	    	  initQuestionnaireChooserEmptyView();
	    	  break;
	      case 502://RELOAD_LAYOUT:
	    	  // Reloads tasks and sync info without reapplying the title or FAB, unlike
	    	  // reloadScreen.
	    	  initializeProjects();
	    	  showSyncInfo();
	    	  break;
	      default:
	    	  break;
	    }
	}
	
	
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
  	if(keyCode == KeyEvent.KEYCODE_BACK) {
			// handle back-button
  		AbstractQuestioningBaseFactory instance = AbstractQuestioningBaseFactory.getInstance();
      IPreStartScreenCategory[] categories = instance.getQnnaireDAO().getAllCategories();
    	// With real categories, Back returns to the category screen instead of leaving the app.
    	if ((categories.length > 0) && !isOnlyDefaultCategory(categories)) {  		
    		new ShowPreStartScreenCommando(this).runCmd();
    	} else {
    		TwoTabAppLeaver.Companion.getInstance().tryLeavingTheApp(this);
    	}   	 	
    	// Back is always consumed here, so the default finish never runs.
    	return true;
  	} else {
  		return super.onKeyDown(keyCode, msg);
  	}
  }
	
	
	/**
	 * Shows a context menu with options for a given task.<br>
	 * The options are:<br>
	 * <ul>
	 * <li>Details (-> TaskDetailsActivity)</li>
	 * <li>Generate results (-> ResultGenCommando)</li>
	 * </ul>
	 * @param _task The task.
	 */
	public void showTaskListContextMenu(final IBTask _task) {		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final List<String> activeContextMenuItems = new ArrayList<String>();
		// Position matters: the dialog index 0 is always Details, and index 1 exists only when
		// result generation is enabled.
		activeContextMenuItems.add(i18n("GENERIC_DETAILS"));
		Vector<String> commands = getStartScreenCommands();
		if((commands != null) && commands.contains("resultgen")) {
			activeContextMenuItems.add(I18NTexts.getI18NText("GENERATE_RESULTS"));
		}
		
		String[] items = new String[activeContextMenuItems.size()]; 
		activeContextMenuItems.toArray(items);		
		
		builder.setItems(items, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0 : showTaskDetails(_task);
						break;
					case 1 :{
						String questionnaireId = _task.getQuestionnaire();
						ResultGenCommando resultgenCommando = new ResultGenCommando(MQuestStart.this, questionnaireId, _task.getId());
						// Result generation runs through startPwProtected with the flag true.
						startPwProtected(resultgenCommando, true);
						}break;
					default:
						break;
				}
				// The dialog is closed after any choice.
				dialog.cancel();
			}
		});
		 AlertDialog dialog = builder.create();
		 dialog.setOwnerActivity(this);
		 dialog.show();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registers at most once per resume, guarded by receiverRegistered.
		if(!receiverRegistered) {
			if (receiver == null) {
				receiver = new TaskEventBroadcastReceiver();
			}
			final IntentFilter filter = new IntentFilter("de.dalvorio.mQuestSurvey.TASK_UPDATE_UI_EVENT");
			registerReceiver(receiver, filter, LocalReceiverTools.receiverFlags(true));
			receiverRegistered = true;
		}
		
		// Task states whose time frame changed while the screen was away are refreshed when the
		// controller reports an update.
		boolean updated = ManagementController.getInstance(this).handleTimeframeSensitiveTaskStatusChanges();	
		if(updated) {
			updateTaskList(this);
		}
	}
	
	@Override
	public void onPause() {
		if(receiverRegistered) {
			// Unregistered before super.onPause, and the reference dropped so onResume builds a
			// new receiver.
			unregisterReceiver(receiver);
			receiver = null;
			receiverRegistered = false;
		}
		
		super.onPause();
	}
	
	private class TaskEventBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Broadcasts without a task ID extra are ignored.
			if(intent.hasExtra("de.dalvorio.mQuestSurvey.extra.TASK_ID")) {
				// Only update UI on TaskStateChange Events
				updateTaskList(context);
			}
		}
	}
	
	
	/**
	 * Updates the existing adapter in place and does nothing when there is none. Tasks are
	 * reloaded on the calling thread, and the full, unfiltered list feeds the additional-tasks
	 * hint.
	 */
	public void updateTaskList(Context context) {
		final TaskListAdapter adapter = getTaskListAdapter();
		if (adapter != null) {
			final IMQuestTaskBL taskBL = MQuest.getInstance(context).getBaseFactory().getMQuestTaskBL();
			
			final IBTask[] tasks = getTasksToLoad();
			final IBTask[] filteredTasks = taskBL.getVisibleTasks(tasks);
			
			adapter.setTasks(filteredTasks, getProjectInfos(filteredTasks));							

			initializeAdditionalTasksInfo(tasks);	
		}
	}
	
	@Override
	protected void handleMenuItemSelected(int menuItemId) {
		if (menuItemId == R.id.opt_data_set_history) {
			// Progress is shown before the adapter check in browseDataSets.
			showProgress("");			
			browseDataSets();
		} else {
			super.handleMenuItemSelected(menuItemId);
		}
	}
	
	
	private void browseDataSets() {
		final TaskListAdapter taskListAdapter = getTaskListAdapter();
		if (taskListAdapter == null) {
			return;
		}
		
		final AbstractMQuestCommand initProjectsCommand = new AbstractMQuestCommand(this) {			
			@Override
			public void runCmd() {
				Intent intent = new Intent(activity, DataSetBrowserActivity.class);
				intent.putExtra("title", i18n("DATA_SET_HISTORY"));
				// Passes the adapter's task IDs together with fixed filter, sorting and
				// descending-order extras. Request code 203.
				intent.putExtra("tasks", taskListAdapter.getTaskIds());
		    	intent.putExtra("filter", 5);
		    	intent.putExtra("sorting", 2);
		    	intent.putExtra("sort-asc", false);		    	
		    	activity.startActivityForResult(intent, 203);
			}
		};					
		initProjectsCommand.startCommand();
	}
	
	
	private void setupSearch() {
		IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(MQuestStart.this).getBaseFactory().getMQuestPropertiesDAO();
		// Search stays off unless the property enables it.
		boolean enabled = AppConfig.get(MQuestConfigurationKeys.START_SCREEN_PROJECT_SEARCH, false, propertiesDAO);
		if (!enabled) {
			return;
		}
		
		TaskListAdapter taskListAdapter = getTaskListAdapter();
		// Lists with fewer than 5 entries get no search. A null adapter does not stop the setup.
		if (taskListAdapter != null && taskListAdapter.getCount() < 5) {
			// the search is only offered for longer task lists
			return;
		}
		
		findViewById(R.id.start_screen_search_container).setVisibility(View.VISIBLE);
		TextView textView = (TextView)findViewById(R.id.start_screen_no_projects_info_text);
		// Once search is active the empty view can mean "no match", so its text is replaced.
		textView.setText(I18NTexts.getI18NText("START_SCREEN_NO_PROJECTS_FOUND"));
		
		EditText input = (EditText)findViewById(R.id.start_screen_search_input);
		input.setHint(i18n("START_SCREEN_SEARCH_PROJECTS"));
		input.setBackgroundTintList(UI.Companion.getIt().simpleColorStateListPrimary());
		
		input.addTextChangedListener(new TextWatcher() {			
			@Override
			public void afterTextChanged(Editable s) {
	    		// The adapter is fetched again on every edit, so a list rebuilt by a reload is
	    		// filtered too.
	    		TaskListAdapter adapter = getTaskListAdapter();
	    		if (adapter == null) {
	    			return;
	    		}
	    		adapter.filterTasks(s.toString());
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { /* do nothing */ }
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* do nothing */ }
		});
	}
		
}
