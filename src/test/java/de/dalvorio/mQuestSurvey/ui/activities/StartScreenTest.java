package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.mese.types.ResultStatusTypes;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.mQuestMobileCore.resultgenerator.MonkeyTestResultGenerator;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.AppInfoActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.ConnectionConfigSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.datasets.DataSetBrowserActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.download.DownloadProjectsActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsActivity;
import de.dalvorio.mQuestSurvey.adaptor.TaskListAdapter;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.commands.ChangeInterviewerNameCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ResultGenCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

/**
 * The start screen and its management jobs, with the app's service started as the launcher starts it and its projects
 * downloaded from the survey server stand-in as the app's download does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@ClassRule
	public static final StandInServer SERVER = new StandInServer("startscreen");

	private Application app;

	private IMQuestPropertiesDAO properties;

	/** Starts the app's service anew (MQuest is a process-wide singleton) and points it at the stand-in. */
	@Before
	public void startApp() throws Exception {
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ManagementController.cleanManagementController();
		app = RuntimeEnvironment.getApplication();
		MQuestWelcome.disableWelcomeDialog(app);
		MQuest.getInstance(app);
		settle();
		properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		SERVER.pointAppHere(properties);
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			assertTrue(done.await(60, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private MQuestStart downloadAndOpenStartScreen() throws Exception {
		ManagementController.getInstance(app).loadQuestionnaire("shop-check");
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		settle();
		return start;
	}

	private static TaskListAdapter tasks(Activity start) {
		return (TaskListAdapter) ((ListView) start.findViewById(R.id.start_screen_task_list)).getAdapter();
	}

	private static Class<?> nextScreen(Activity activity) throws InterruptedException {
		settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent() == null ? null : classOf(next);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void clickDialogButton(int which) throws InterruptedException {
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		settle();
	}

	/**
	 * The result of a command started by a click: the dialogs of DialogFactory confirm themselves at once where
	 * Espresso is on the class path (GlobalTestInformation), as under these tests.
	 */
	private static String confirmedDialogMessage() throws InterruptedException {
		settle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Stores a task of the questionnaire that may be rejected, as the sync stores the tasks of the server. */
	private static void storeRejectableTask() {
		TaskTransferObject task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().generateTask("visit-1", "shop-check");
		task.setName("Store visit");
		task.setRejectAbortEnabled(true);
		AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeOrUpdateTask(task);
	}

	private static Menu optionsMenu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void startScreenListsTheDownloadedQuestionnairesTask() throws Exception {
		TaskListAdapter adapter = tasks(downloadAndOpenStartScreen());

		assertEquals(1, adapter.getCount());
		IBTask task = (IBTask) adapter.getItem(0);
		assertEquals("shop-check", task.getQuestionnaire());
		assertTrue(adapter.getProjectInfo(task.getId()).isQuestionnaireIsAvailable());
	}

	@Test
	public void syncButtonSyncsAndTheConfirmedResultReloadsTheList() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		storeRejectableTask();
		start.findViewById(R.id.mq_root_fab).performClick();
		settle();

		assertEquals(2, tasks(start).getCount());
	}

	@Test
	public void optionsMenuShowsTheConfiguredItemsAndEachOpensItsScreen() throws Exception {
		properties.setUTF("dataset_history_on_start_screen", "true", true);
		MQuestConfiguration.regCmds = "download;deleteqning";
		MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice = true;
		MQuestStart start = downloadAndOpenStartScreen();
		Menu menu = optionsMenu(start);

		assertFalse(menu.findItem(R.id.mm_appinfo).isVisible());
		assertTrue(menu.findItem(R.id.pm_loadproject).isVisible());
		start.onOptionsItemSelected(menu.findItem(R.id.pm_loadproject));
		assertEquals(DownloadProjectsActivity.class, nextScreen(start));
		start.onOptionsItemSelected(menu.findItem(R.id.modern_settings));
		assertEquals(SettingsActivity.class, nextScreen(start));
		start.onOptionsItemSelected(menu.findItem(R.id.pm_deletekepttaskproject));
		assertEquals(DeleteQuestionnaires.class, nextScreen(start));
		start.onOptionsItemSelected(menu.findItem(R.id.opt_data_set_history));
		assertEquals(DataSetBrowserActivity.class, nextScreen(start));

		MQuestConfiguration.regCmds = "about";
		menu = optionsMenu(start);
		assertFalse(menu.findItem(R.id.pm_loadproject).isVisible());
		start.onOptionsItemSelected(menu.findItem(R.id.mm_appinfo));
		assertEquals(AppInfoActivity.class, nextScreen(start));
	}

	@Test
	public void taskContextMenuOpensTheDetailsWhereTheTaskIsRejected() throws Exception {
		ManagementController.getInstance(app).loadQuestionnaire("shop-check");
		storeRejectableTask();
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		settle();
		int row = 0;
		while (!"visit-1".equals(((IBTask) tasks(start).getItem(row)).getId())) {
			row++;
		}
		ListView list = start.findViewById(R.id.start_screen_task_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent details = shadowOf(start).getNextStartedActivity();
		assertEquals("visit-1", details.getStringExtra("task-id"));

		TaskDetailsActivity detailsScreen = Robolectric.buildActivity(TaskDetailsActivity.class, details).setup().get();
		detailsScreen.findViewById(R.id.mq_task_details_reject).performClick();
		settle();

		assertEquals(3, AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById("visit-1").getStatus());
		assertTrue(detailsScreen.isFinishing());
	}

	@Test
	public void deleteQuestionnairesRemovesTheCheckedQuestionnaireAndItsTask() throws Exception {
		downloadAndOpenStartScreen();
		Intent intent = new Intent(app, DeleteQuestionnaires.class).putExtra("delete_questionnaire_list",
				ManagementController.getInstance(app).getVersionQnaireArray(new String[] { "shop-check" }));
		DeleteQuestionnaires screen = Robolectric.buildActivity(DeleteQuestionnaires.class, intent).setup().get();
		((ListView) screen.findViewById(R.id.management_list)).setItemChecked(0, true);
		screen.findViewById(R.id.management_list_ok).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(I18NTexts.getI18NText("CHOICE_DIALOG_PROJECTS_DELETED_MSG")));
		assertFalse(AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().existsQuestionnaire("shop-check"));
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getTaskDAO().loadAllTasks(null).length);
	}

	@Test
	public void resultGenerationOfTheContextMenuStoresTheResultsTheDataSetBrowserLists() throws Exception {
		MQuestConfiguration.regCmds = "resultgen";
		MQuestStart start = downloadAndOpenStartScreen();
		String taskId = ((IBTask) tasks(start).getItem(0)).getId();
		ListView list = start.findViewById(R.id.start_screen_task_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		assertEquals(I18NTexts.getI18NText("GENERATE_RESULTS_SUCCESS_MSG"), confirmedDialogMessage());
		Intent browse = new Intent(app, DataSetBrowserActivity.class).putExtra("tasks", new String[] { taskId });
		DataSetBrowserActivity browser = Robolectric.buildActivity(DataSetBrowserActivity.class, browse).setup().get();
		settle();
		assertEquals(1, ((ListView) browser.findViewById(R.id.mq_data_set_list)).getAdapter().getCount());
	}

	@Test
	public void deleteResultsOfTheDetailsRemovesTheTasksResults() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		IBTask task = (IBTask) tasks(start).getItem(0);
		new MonkeyTestResultGenerator(start, false).generateResults("shop-check", task.getId(), 1, null, true);
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
				new Intent(app, TaskDetailsActivity.class).putExtra("task-id", task.getId())).setup().get();
		details.findViewById(R.id.mq_task_details_delete_results).performClick();

		assertEquals(I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_MSG"), confirmedDialogMessage());
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getResultsDAO()
				.getResultIdListOfTask(task.getId(), new int[] { ResultStatusTypes.NEW }).length);
	}

	@Test
	public void resetLocalCounterOfTheDetailsSetsTheTasksCounterBackToZero() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		IBTask task = (IBTask) tasks(start).getItem(0);
		LocalCounter counter = new LocalCounter(AbstractQuestioningBaseFactory.getInstance());
		counter.incLocalCount(task.getId(), "");
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
				new Intent(app, TaskDetailsActivity.class).putExtra("task-id", task.getId())).setup().get();
		details.findViewById(R.id.mq_task_details_reset_counter).performClick();
		settle();

		assertEquals(0, counter.getLocalCount(task.getId(), ""));
	}

	@Test
	public void changeInterviewerNameStoresTheEnteredName() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		new ChangeInterviewerNameCommando(start).startCommand();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.interviewername_input)).setText("Anna Smith");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		assertEquals("Anna Smith", properties.getUTF(MQuestConfigurationKeys.USER_NAME, true, true));
	}

	// -- rules the jobs rest on --

	@Test
	public void adminOptionsOpenOnlyWithTheAdminPassword() throws Exception {
		MQuestConfiguration.admCmds = "configuration";
		MQuestConfiguration.adminPassword = "4711";
		ConnectionConfigSelectActivity select = Robolectric.buildActivity(ConnectionConfigSelectActivity.class).setup().get();
		Menu menu = optionsMenu(select);

		select.onOptionsItemSelected(menu.findItem(102));
		settle();
		assertEquals(I18NTexts.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(select));

		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pwText)).setText("4711");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ServerSettingsActivity.class, nextScreen(select));
	}

	@Test
	public void deleteResultsOfATaskWithoutResultsSaysThereAreNone() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		IBTask task = (IBTask) tasks(start).getItem(0);
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
				new Intent(app, TaskDetailsActivity.class).putExtra("task-id", task.getId())).setup().get();

		details.findViewById(R.id.mq_task_details_delete_results).performClick();
		assertEquals(I18NTexts.getI18NText("CHOICE_DIALOG_NO_RESULTS_ON_DEVICE_MSG"), confirmedDialogMessage());
	}

	@Test
	public void failingResultGenerationShowsTheErrorDialogAndReturnsToTheStartScreen() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		new ResultGenCommando(start, "no-such-questionnaire", "no-task").startCommand();
		settle();
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(MQuestStart.class, nextScreen(start));
	}
}
