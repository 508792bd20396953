package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.download.DownloadProjectsActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.download.DownloadProjectsViewModel;
import de.dalvorio.mQuestSurvey._mq.ui.management.download.model.Project;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.commands.ResultSyncCommando;
import de.dalvorio.mQuestSurvey.ui.commands.RetrieveQuestionnaireListCommando;
import de.dalvorio.mQuestSurvey.ui.commands.RetrieveQuestionnairesCommando;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The sync jobs of the app against the survey server stand-in: the app is started from its launcher, its server
 * settings point at the stand-in, and each job runs through the app's command.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

	@Rule
	public final StandInServer server = new StandInServer("syncserver");

	private Activity activity;

	private IMQuestPropertiesDAO properties;

	@Before
	public void startApp() throws Exception {
		// Sets MQuest's static field instance to null, so the launch below builds the app context
		// anew instead of reusing the one left by a previous test in the same JVM.
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Launching the initialize activity starts the app; settle lets its background start-up
		// finish before the factory is asked for the properties DAO.
		activity = Robolectric.buildActivity(MQuestInitializeActivity.class).setup().get();
		settle();
		properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", false);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", false);
		// JUnit runs the rule's before() ahead of @Before methods, so the server is already
		// listening and its port is known here.
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(server.port()), false);
		properties.setBoolean(MQuestConfigurationKeys.HOST_MAPPING, false, false);
		properties.setUTF(MQuestConfigurationKeys.MANDATOR_ID, "acme", false);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "anna", true);
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt("secret"), true);
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		// Three rounds, so that work one side hands to the other during a round is run as well;
		// chains longer than three rounds are not waited for.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// The backend thread is handed a task that counts the latch down, and await waits at
			// most 30 seconds for it to run.
			BackendThread.setTodo(done::countDown);
			done.await(30, TimeUnit.SECONDS);
			// idle runs the tasks queued on Robolectric's main looper, such as UI updates posted
			// from the backend.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void download() throws InterruptedException {
		// Downloads only shop-check, through the same command class the app uses, and waits until
		// the command's work has settled.
		new RetrieveQuestionnairesCommando(activity, Collections.singletonList("shop-check")).startCommand();
		settle();
	}

	/** A finished result of the downloaded questionnaire's task, stored as the end of a survey leaves it. */
	private static IBResult storeFinishedResult() {
		IResultsDAO results = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		IBResults info = results.createResults("shop-check");
		info.setQuestionnaireVersion(3);
		results.storeResults(info);
		IBResult result = results.createResult("shop-check");
		// Status 1 is the status that finishedResultIsUploadedAndLeavesTheDevice later queries, so
		// this result is the one expected to leave the device.
		result.setStatus(1);
		// Index 0 needs at least one stored task of type 101 for shop-check; both callers run
		// download first.
		result.setCorrespondingTaskId(AbstractQuestioningBaseFactory.getInstance().getTaskDAO().loadTaskForQuestionnaireWithTaskType("shop-check", 101)[0]);
		results.storeResult(result, "shop-check");
		return result;
	}

	/** The dialog the command left open, once its background tests have filled in the row of the given view. */
	private static Dialog dialogWith(int viewId) throws InterruptedException {
		// Polls up to 300 times with 100 ms pauses, about 30 seconds in all, because the dialog's
		// rows are filled in by background checks and not by the looper alone.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A missing dialog, a dialog without the view, or a view with empty text all count as
			// not ready yet.
			TextView view = dialog == null ? null : dialog.findViewById(viewId);
			if (view != null && view.getText().length() > 0) {
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with view " + viewId);
	}

	private static String text(Dialog dialog, int viewId) {
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	/** The download screen, opened by its command, as it lists the server's questionnaires. */
	private List<Project> listOnDownloadScreen() throws InterruptedException {
		new RetrieveQuestionnaireListCommando(activity).startCommand();
		settle();
		// The list command only starts the download screen through an intent; the intent is taken
		// from the activity's shadow and the screen is built from it here.
		Intent next = shadowOf(activity).getNextStartedActivity();
		DownloadProjectsActivity screen = Robolectric.buildActivity(DownloadProjectsActivity.class, next).setup().get();
		DownloadProjectsViewModel model = new ViewModelProvider(screen).get(DownloadProjectsViewModel.class);
		// The view model fills its project list asynchronously. Polling stops at the first
		// non-empty list or after 300 rounds; an empty list then makes get(0) in the callers fail.
		for (int i = 0; i < 300 && model.getProjects().isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return model.getProjects();
	}

	@Test
	public void downloadScreenListsTheServersQuestionnaires() throws Exception {
		Project listed = listOnDownloadScreen().get(0);
		assertEquals("shop-check", listed.getName());
		assertEquals(3, listed.getVersion());
		assertEquals(Project.ConflictType.NONE, listed.getConflict());
	}

	/** A questionnaire already on the device is offered with its conflict. */
	@Test
	public void listMarksAQuestionnaireOnTheDevice() throws Exception {
		download();
		// After a download the listed questionnaire carries a same-version conflict, whereas
		// downloadScreenListsTheServersQuestionnaires expects NONE on a device without it.
		assertEquals(Project.ConflictType.SAME_VERSION_ON_DEVICE, listOnDownloadScreen().get(0).getConflict());
	}

	@Test
	public void downloadStoresTheQuestionnaireWithItsAttachments() throws Exception {
		download();
		IQuestionnaireDAO questionnaires = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		assertEquals(3, questionnaires.getQuestionnaire("shop-check", "en").getVersion());
		// Two attachment entries, the same count that SyncServerAnswersTest reads from the
		// questionnaire head, and the file briefing.txt must exist under the questionnaire's
		// attachment path.
		assertEquals(2, questionnaires.getQuestionnaireAttachmentsMetaData("shop-check").size());
		assertTrue(new File(MediaAttachmentController.getQuestionnaireAttachmentBasePath("shop-check"), "briefing.txt").isFile());
	}

	@Test
	public void finishedResultIsUploadedAndLeavesTheDevice() throws Exception {
		download();
		IBResult result = storeFinishedResult();
		new ResultSyncCommando(activity, new String[] { "shop-check" }).startCommand();
		settle();
		try (Stream<Path> uploaded = Files.list(server.data().resolve("uploads/results/shop-check"))) {
			assertEquals(1, uploaded.count());
		}
		// No result with status 1 may remain for shop-check once the upload has succeeded.
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResultIdsOfQuestionnaire("shop-check", new int[] { 1 }).length);
	}

	@Test
	public void mediaOfAResultIsUploadedWithIt() throws Exception {
		download();
		IBResult result = storeFinishedResult();
		String media = AbstractEnvAdaptorFactory.getMediaAdapter().getMediaStorage();
		new File(media).mkdirs();
		// The file name comes from MediaControl for questionnaire shop-check, variable photo and
		// the result's persist id, which ties the media to this result.
		Files.write(Paths.get(media, MediaControl.getMediaResponseFilename("shop-check", "photo", result.getPersistId(), 0, 0, 0)),
				new byte[] { 1, 2, 3 });
		new ResultSyncCommando(activity, new String[] { "shop-check" }).startCommand();
		settle();
		try (Stream<Path> uploaded = Files.list(server.data().resolve("uploads/media/shop-check"))) {
			// The first uploaded media file must contain the same three bytes that were written
			// above.
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(uploaded.findFirst().get()));
		}
	}

	@Test
	public void fullSyncLoadsTheTasksOfTheUser() throws Exception {
		new SyncCommando(activity).startCommand();
		settle();
		assertEquals("Visit the Main Street shop", AbstractQuestioningBaseFactory.getInstance().getTaskDAO().loadTaskName("task-7"));
	}

	@Test
	public void connectionTestReachesTheServer() throws Exception {
		new SyncTestCommand(activity).startCommand();
		settle();
		// The reachable row is filled only after the connection check has run, so dialogWith waits
		// for it before its text is read.
		Dialog dialog = dialogWith(R.id.details_dialog_qs_reachable_msg);
		assertEquals(I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE"), text(dialog, R.id.details_dialog_qs_reachable_msg));
	}

	@Test
	public void connectionTestWithWrongPasswordShowsTheServersRefusalAndForgetsThePassword() throws Exception {
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, new CxStringEncoder().encrypt("wrong"), true);
		new SyncTestCommand(activity).startCommand();
		settle();
		Dialog dialog = dialogWith(R.id.details_dialog_qs_reachable_msg);
		assertEquals(I18NTexts.getI18NText("DETAILS_DIALOG_UNREACHABLE"), text(dialog, R.id.details_dialog_qs_reachable_msg));
		assertTrue(text(dialog, R.id.details_dialog_qs_error_details).length() > 0);
		// After the refusal, the stored password reads as the empty string.
		assertEquals("", properties.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true));
	}

	@Test
	public void unreachableServerFailsTheDownloadWithItsMessage() throws Exception {
		properties.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, "1", false);
		try {
			// Calls the controller directly, so the MQuestServiceException reaches the test; its
			// message must not be empty.
			ManagementController.getInstance(activity).loadQuestionnaire("shop-check");
			fail();
		} catch (MQuestServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().length() > 0);
		}
	}

	/** The server's answers (HTTP status, envelope code) become the service errors the screens show. */
	@Test
	public void serverErrorsBecomeServiceErrors() {
		// Each pair is (HTTP status, envelope code) together with the error code the proxy must
		// raise. For 401, 403 and 503 the status alone decides. The 202 cases differ only in the
		// envelope code, so for 202 the body decides.
		assertEquals(2083, codeOf(401, 0));
		assertEquals(2018, codeOf(403, 0));
		assertEquals(2084, codeOf(503, 0));
		assertEquals(2025, codeOf(202, 2001));
		assertEquals(2018, codeOf(202, 2003));
		assertEquals(2005, codeOf(202, 2005));
		// A 500 answer carrying details becomes a message that prefixes them, for example "Server
		// error: disk full".
		MQuestClientResponse body = new MQuestClientResponse();
		body.setDetails("disk full");
		try {
			SyncProxyControl.handleError(new MQuestClientRestProxyException(body, 500));
			fail();
		} catch (MQuestServiceException e) {
			assertEquals("Server error: disk full", e.getMessage());
		}
	}

	private static int codeOf(int status, int code) {
		MQuestClientResponse body = new MQuestClientResponse();
		body.setCode(code);
		try {
			// Only a 202 answer is given a body; every other status is wrapped with null, so its
			// mapping cannot depend on a body.
			SyncProxyControl.handleError(new MQuestClientRestProxyException(status == 202 ? body : null, status));
		} catch (MQuestServiceException e) {
			return e.getErrorCode();
		}
		// Reached only if handleError returned without throwing, which fails the test and names
		// the status.
		throw new AssertionError("no error for " + status);
	}
}
