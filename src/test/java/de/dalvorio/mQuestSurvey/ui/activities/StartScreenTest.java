/*
 * Exercises the start screen and its management screens against the test server rule SERVER.
 * Before each test the MQuest service is rebuilt and its properties pointed at that server; most
 * tests then download the shop-check project through ManagementController and open MQuestStart.
 * Screen changes are read from the intents Robolectric records and, where needed, built into
 * activities; dialogs are read through ShadowAlertDialog. settle drains the backend thread and
 * main looper, while the sign-in test polls conditions with waitFor. Several tests set static
 * MQuestConfiguration fields such as regCmds, which stay set for later tests in the same process.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import de.dalvorio.mQuestSurvey._mq.auth.AuthActivity;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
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

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The start screen and its management jobs, with the app's service started as the launcher starts it and its projects
 * downloaded from the survey server stand-in as the app's download does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/**
	 * A class rule, so one server serves every test of the class and keeps its state between them.
	 */
	@ClassRule
	public static final StandInServer SERVER = new StandInServer("startscreen");

	private Application app;

	/**
	 * Properties DAO of the current service; tests write settings into it and read the stored
	 * interviewer name back.
	 */
	private IMQuestPropertiesDAO properties;

	/** Starts the app's service anew (MQuest is a process-wide singleton) and points it at the stand-in. */
	@Before
	public void startApp() throws Exception {
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The management controller is static and is reset along with the service.
		ManagementController.cleanManagementController();
		app = RuntimeEnvironment.getApplication();
		// Called before the service is created.
		MQuestWelcome.disableWelcomeDialog(app);
		MQuest.getInstance(app);
		settle();
		// Read only after settle, once the new service has finished its start work.
		properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		SERVER.pointAppHere(properties);
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		// Four rounds of a backend no-op job followed by idling the main looper; unlike the survey
		// tests, a backend that stays busy past 60 s fails the test here.
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			assertTrue(done.await(60, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private MQuestStart downloadAndOpenStartScreen() throws Exception {
		// The download runs before the screen is built; settle after setup drains what both queued
		// before the list is read.
		ManagementController.getInstance(app).loadQuestionnaire("shop-check");
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		settle();
		return start;
	}

	private static TaskListAdapter tasks(Activity start) {
		// The cast fails with ClassCastException if the list holds another adapter type.
		return (TaskListAdapter) ((ListView) start.findViewById(R.id.start_screen_task_list)).getAdapter();
	}

	private static Class<?> nextScreen(Activity activity) throws InterruptedException {
		settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started or the intent names no component; each call takes one
		// intent out of the queue.
		return next == null ? null : next.getComponent() == null ? null : classOf(next);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test as an assertion rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private static void clickDialogButton(int which) throws InterruptedException {
		settle();
		// settle first so the dialog exists; which is a DialogInterface button constant such as
		// BUTTON_POSITIVE.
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
		// The task gets id visit-1 and reject enabled, which the details screen needs to offer
		// rejection.
		TaskTransferObject task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().generateTask("visit-1", "shop-check");
		task.setName("Store visit");
		task.setRejectAbortEnabled(true);
		AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeOrUpdateTask(task);
	}

	private static Menu optionsMenu(Activity activity) {
		// onCreateOptionsMenu is called on a fresh MenuBuilder each time, so visibility reflects
		// regCmds at that moment; after regCmds changes the menu must be built again.
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void startScreenListsTheDownloadedQuestionnairesTask() throws Exception {
		TaskListAdapter adapter = tasks(downloadAndOpenStartScreen());

		// The download yields exactly one task, for shop-check, whose questionnaire is on the
		// device.
		assertEquals(1, adapter.getCount());
		IBTask task = (IBTask) adapter.getItem(0);
		assertEquals("shop-check", task.getQuestionnaire());
		assertTrue(adapter.getProjectInfo(task.getId()).isQuestionnaireIsAvailable());
	}

	@Test
	public void syncButtonSyncsAndTheConfirmedResultReloadsTheList() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		// Stored after the screen loaded its list, so the second task shows only after the sync
		// reloads it.
		storeRejectableTask();
		start.findViewById(R.id.mq_root_fab).performClick();
		settle();

		assertEquals(2, tasks(start).getCount());
	}

	@Test
	public void optionsMenuShowsTheConfiguredItemsAndEachOpensItsScreen() throws Exception {
		// The dataset history property and the two configuration fields are set before the screen
		// is built, so its menu offers the download, delete and data set history items.
		properties.setUTF("dataset_history_on_start_screen", "true", true);
		MQuestConfiguration.regCmds = "download;deleteqning";
		MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice = true;
		MQuestStart start = downloadAndOpenStartScreen();
		Menu menu = optionsMenu(start);

		assertFalse(menu.findItem(R.id.mm_appinfo).isVisible());
		assertTrue(menu.findItem(R.id.pm_loadproject).isVisible());
		start.onOptionsItemSelected(menu.findItem(R.id.pm_loadproject));
		// Each nextScreen call consumes one intent, so the four checks each see the screen of
		// their own item.
		assertEquals(DownloadProjectsActivity.class, nextScreen(start));
		start.onOptionsItemSelected(menu.findItem(R.id.modern_settings));
		assertEquals(SettingsActivity.class, nextScreen(start));
		start.onOptionsItemSelected(menu.findItem(R.id.pm_deletekepttaskproject));
		assertEquals(DeleteQuestionnaires.class, nextScreen(start));
		start.onOptionsItemSelected(menu.findItem(R.id.opt_data_set_history));
		assertEquals(DataSetBrowserActivity.class, nextScreen(start));

		// With only about enabled, the download item is hidden and the app info item shows.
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
		// Row order is not fixed, so the row of visit-1 is searched; if it is missing, getItem is
		// called past the end.
		while (!"visit-1".equals(((IBTask) tasks(start).getItem(row)).getId())) {
			row++;
		}
		ListView list = start.findViewById(R.id.start_screen_task_list);
		// The listener is called directly with a null view; the test relies on the listener
		// reading only the row position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		// Item 0 of the context menu opens the details of the task.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent details = shadowOf(start).getNextStartedActivity();
		assertEquals("visit-1", details.getStringExtra("task-id"));

		TaskDetailsActivity detailsScreen = Robolectric.buildActivity(TaskDetailsActivity.class, details).setup().get();
		detailsScreen.findViewById(R.id.mq_task_details_reject).performClick();
		settle();

		// Rejecting stores status 3 for the task and closes the details screen.
		assertEquals(3, AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById("visit-1").getStatus());
		assertTrue(detailsScreen.isFinishing());
	}

	@Test
	public void deleteQuestionnairesRemovesTheCheckedQuestionnaireAndItsTask() throws Exception {
		downloadAndOpenStartScreen();
		// The controller builds the list extra the delete screen expects from the questionnaire
		// ids.
		Intent intent = new Intent(app, DeleteQuestionnaires.class).putExtra("delete_questionnaire_list",
				ManagementController.getInstance(app).getVersionQnaireArray(new String[] { "shop-check" }));
		DeleteQuestionnaires screen = Robolectric.buildActivity(DeleteQuestionnaires.class, intent).setup().get();
		((ListView) screen.findViewById(R.id.management_list)).setItemChecked(0, true);
		screen.findViewById(R.id.management_list_ok).performClick();
		// Deletion asks for confirmation first.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		// The message starts with the deleted text; it may carry more after it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(I18NTexts.getI18NText("CHOICE_DIALOG_PROJECTS_DELETED_MSG")));
		assertFalse(AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().existsQuestionnaire("shop-check"));
		// Deleting the questionnaire also removes its task, leaving no task at all.
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getTaskDAO().loadAllTasks(null).length);
	}

	@Test
	public void resultGenerationOfTheContextMenuStoresTheResultsTheDataSetBrowserLists() throws Exception {
		// With resultgen in regCmds, item 1 of the task context menu is result generation.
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
		// The data set browser for that task lists the one generated result.
		assertEquals(1, ((ListView) browser.findViewById(R.id.mq_data_set_list)).getAdapter().getCount());
	}

	@Test
	public void deleteResultsOfTheDetailsRemovesTheTasksResults() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		IBTask task = (IBTask) tasks(start).getItem(0);
		// One result is generated for the task directly, without the UI.
		new MonkeyTestResultGenerator(start, false).generateResults("shop-check", task.getId(), 1, null, true);
		TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class,
				new Intent(app, TaskDetailsActivity.class).putExtra("task-id", task.getId())).setup().get();
		details.findViewById(R.id.mq_task_details_delete_results).performClick();

		assertEquals(I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_MSG"), confirmedDialogMessage());
		// No result with status NEW is left for the task.
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getResultsDAO()
				.getResultIdListOfTask(task.getId(), new int[] { ResultStatusTypes.NEW }).length);
	}

	@Test
	public void resetLocalCounterOfTheDetailsSetsTheTasksCounterBackToZero() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		IBTask task = (IBTask) tasks(start).getItem(0);
		LocalCounter counter = new LocalCounter(AbstractQuestioningBaseFactory.getInstance());
		// The counter is raised to 1 first, so reading 0 afterwards shows the reset took effect.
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
		// The command is started directly rather than from a menu.
		new ChangeInterviewerNameCommando(start).startCommand();
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.interviewername_input)).setText("Anna Smith");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);

		assertEquals("Anna Smith", properties.getUTF(MQuestConfigurationKeys.USER_NAME, true, true));
	}

	/**
	 * With the OpenID Connect profile the sync button opens the login page of the sign-in server that the server
	 * metadata name: a wrong password is refused, the right one signs in and the sync runs with the token; the next
	 * sync refreshes the run-out access token (15 s, auth.json), and sign-out ends the session.
	 */
	@Test
	public void oidcSyncSignsInOnTheLoginPageRefreshesTheTokenAndSignsOut() throws Exception {
		// The profile is set before the start screen is built.
		properties.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, "oidc", true);
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		settle();
		Intent loginRequest = syncOpensLogin(start);
		AuthActivity login = Robolectric.buildActivity(AuthActivity.class, loginRequest).setup().get();
		WebView page = login.findViewById(R.id.auth_webview);
		// The page loaded in the WebView is the login page; the forms are posted with OkHttp
		// instead of through the WebView.
		String loginPage = shadowOf(page).getLastLoadedUrl();
		assertTrue(post(loginPage, "username", "anna", "password", "wrong").body().string().contains("Invalid username or password."));
		// The redirect of the right login is handed to the WebView client as the WebView would
		// follow it, which lets the login screen finish with a result.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				post(loginPage, "username", "anna", "password", "secret").header("Location"));
		// Delivers the login screen's result to the start screen, as the platform does for a
		// screen started for a result.
		shadowOf(start).receiveResult(loginRequest, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitFor(() -> Authenticathor.getToken(app).hasValidAccessToken());
		settle();
		assertEquals(1, tasks(start).getCount());
		AlertDialog synced = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(synced).getMessage().toString().startsWith("Test server"));

		String accessToken = Authenticathor.getToken(app).getAccessToken();
		// Waits until the access token runs out; its 15 s lifetime fits within the 20 s of
		// waitFor.
		waitFor(() -> !Authenticathor.getToken(app).hasValidAccessToken());
		start.findViewById(R.id.mq_root_fab).performClick();
		waitFor(() -> Authenticathor.getToken(app).hasValidAccessToken());
		settle();
		// The sync gets a new access token through the refresh, and shows a new dialog.
		assertNotEquals(accessToken, Authenticathor.getToken(app).getAccessToken());
		assertNotSame(synced, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Test server"));

		String refreshToken = Authenticathor.getToken(app).getRefreshToken();
		start.onOptionsItemSelected(optionsMenu(start).findItem(R.id.opt_logout_oidc));
		// After sign-out the server refuses the old refresh token with 400; polled, since sign-out
		// completes later.
		waitFor(() -> post(SERVER.url() + "/realms/acme/protocol/openid-connect/token", "client_id", "mobile-app",
				"grant_type", "refresh_token", "refresh_token", refreshToken).code() == 400);
		// With the session ended, the sync button opens the login page again.
		assertEquals(AuthActivity.class, classOf(syncOpensLogin(start)));
	}

	/** Presses the sync button; the login page is opened (for a result) once the server metadata are there. */
	private static Intent syncOpensLogin(Activity start) throws InterruptedException {
		start.findViewById(R.id.mq_root_fab).performClick();
		// peek leaves the intent in the queue; get below takes it out.
		waitFor(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
		return shadowOf(start).getNextStartedActivityForResult().intent;
	}

	/** Lets the main looper run until the condition holds (at most 20 s). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 s, each idling the main looper first.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Checked once more so a condition still false after the last round fails the test.
		assertTrue(condition.getAsBoolean());
	}

	/** Posts a form (name, value, ...) as the browser does; a redirect is not followed. */
	private static Response post(String url, String... fields) {
		FormBody.Builder form = new FormBody.Builder();
		// Fields come in name and value pairs; an odd count makes fields[i + 1] run past the end.
		for (int i = 0; i < fields.length; i += 2) {
			form.add(fields[i], fields[i + 1]);
		}
		try {
			// Redirects are not followed, so the caller can read the Location header of the
			// response.
			return new OkHttpClient.Builder().followRedirects(false).build()
					.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	// -- rules the jobs rest on --

	@Test
	public void adminOptionsOpenOnlyWithTheAdminPassword() throws Exception {
		// configuration is the only admin command; the admin password is set for this test.
		MQuestConfiguration.admCmds = "configuration";
		MQuestConfiguration.adminPassword = "4711";
		ConnectionConfigSelectActivity select = Robolectric.buildActivity(ConnectionConfigSelectActivity.class).setup().get();
		Menu menu = optionsMenu(select);

		// Selecting item 102 with nothing entered gives the incorrect login toast and starts no
		// screen.
		select.onOptionsItemSelected(menu.findItem(102));
		settle();
		assertEquals(I18NTexts.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), ShadowToast.getTextOfLatestToast());
		assertNull(nextScreen(select));

		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pwText)).setText("4711");
		// With the right password entered in the same dialog, the server settings open.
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
		// For a task without results, the no results message is shown.
		assertEquals(I18NTexts.getI18NText("CHOICE_DIALOG_NO_RESULTS_ON_DEVICE_MSG"), confirmedDialogMessage());
	}

	@Test
	public void failingResultGenerationShowsTheErrorDialogAndReturnsToTheStartScreen() throws Exception {
		MQuestStart start = downloadAndOpenStartScreen();
		// Neither the questionnaire nor the task exists, so generation fails.
		new ResultGenCommando(start, "no-such-questionnaire", "no-task").startCommand();
		settle();
		assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the error dialog the start screen is started again.
		assertEquals(MQuestStart.class, nextScreen(start));
	}
}
