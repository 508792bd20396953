/*
 * Tests under Robolectric where the app's start from the launcher intent leads. By default it
 * reaches the start screen; when the bundled configuration allows choosing a connection profile,
 * it reaches the profile list; picking a profile stores the server settings and syncs. Each test
 * first nulls the static MQuest instance by reflection, so the service starts afresh. It then
 * builds the launcher activity and calls settle until the backend thread and the main looper have
 * drained. Results are read back through the base factory's properties DAO, and started screens
 * are read from the application shadow's queue of started intents.
 */
package de.dalvorio.mQuestMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.ConnectionConfigSelectActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsActivity;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigEntry;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigManager;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.push.MQuestMessagingService;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.PreStartScreenActivity;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start from the launcher: the service start-up, the screen it leads to, the connection profiles, the
 * Hilt graph and a task notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

	/**
	 * One server for the whole class: the profile test points the app at its port, and the sync
	 * with it produces the dialog that test checks.
	 */
	@ClassRule
	public static final StandInServer SERVER = new StandInServer("syncserver");

	private Application app;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulling the private static field makes the next launch build a new MQuest, so a start-up
		// from an earlier test or an earlier launch does not carry over.
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Starts the launcher activity and lets the start-up run to its end. */
	private Activity launch() throws InterruptedException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launcher entry is the initialize activity; otherwise the
		// screen checks that follow would test a different start path.
		assertEquals(MQuestInitializeActivity.class.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(MQuestInitializeActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		// Each round queues a countdown on the backend thread and waits up to 30 seconds for it,
		// then idles the main looper so the callbacks it posted run. Three rounds let work that
		// one side hands to the other be drained in turn; a longer chain would need more rounds.
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			// A timeout fails the test instead of letting it hang.
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String nextScreen() {
		// getNextStartedActivity pops from a queue, so each call sees the next started screen;
		// null means none was started, and the assertion fails.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(next);
		return next.getComponent().getClassName();
	}

	private static IMQuestPropertiesDAO properties() {
		return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}

	@Test
	public void startLeadsToTheStartScreen() throws Exception {
		Activity launcher = launch();
		assertEquals(PreStartScreenActivity.class.getName(), nextScreen());
		// On the plain path the launcher stays open, unlike the profiles path, where it finishes.
		assertFalse(launcher.isFinishing());
		// the start-up stored the configuration of the bundle
		assertEquals("false", properties().getUTF(MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, true, false));
	}

	@Test
	public void firstStartOfAConfigurationWithProfilesLeadsToTheProfiles() throws Exception {
		// The value is put into the cached bundle configuration before the launch, so the start-up
		// reads true here instead of the false stored in the first test.
		AppConfig.Cache.instance().config.put(MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, "true");
		Activity launcher = launch();
		assertEquals(ConnectionConfigSelectActivity.class.getName(), nextScreen());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void choosingAProfileStoresTheServerSettingsAndSyncs() throws Exception {
		launch();
		// Drops the start screen queued by the launch, so the final nextScreen sees only what the
		// OK button starts.
		shadowOf(app).clearNextStartedActivities();
		ConnectionConfigEntry entry = new ConnectionConfigEntry();
		entry.profile = "manual";
		entry.name = "CONFIG_SETTINGS_PROFILE_SHOWCASE";
		entry.desc = "";
		entry.icon = "";
		entry.host = "127.0.0.1";
		entry.port = String.valueOf(SERVER.port());
		entry.mandator = "acme";
		entry.user = "anna";
		entry.password = "secret";
		// Makes this entry the manager's only one, so adapter position 0 is this entry. The
		// manager comes from getInstance and outlives the test, which is why the finally block
		// empties it again.
		ConnectionConfigManager.getInstance(app).getConfig().entries = new ConnectionConfigEntry[] { entry };
		try {
			ConnectionConfigSelectActivity select = Robolectric.buildActivity(ConnectionConfigSelectActivity.class).setup().get();
			RecyclerView list = select.findViewById(R.id.mq_connection_cfg_select_recycler_view);
			// Clicking the item's container selects the entry; the floating button then applies
			// the selection.
			list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mq_connection_cfg_select_item_container)
					.performClick();
			select.findViewById(R.id.mq_root_fab).performClick();
			settle();
			// The chosen entry now sits in the stored gateway settings: the port as a string and
			// the protocol as http. Profile choice is stored as false, which the next line checks
			// against a default of true.
			assertEquals(String.valueOf(SERVER.port()), properties().getUTF(MQuestConfigurationKeys.GATEWAY_PORT, true, false));
			assertEquals("http", properties().getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, false));
			assertFalse(properties().getBoolean(MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, true, true));
			// the sync with the chosen server ends in its message; OK leads on to the start screen
			AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
			// Only the start of the message is matched, so the rest of the server's text can vary.
			assertTrue(shadowOf(result).getMessage().toString().startsWith("Test server"));
			result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals(PreStartScreenActivity.class.getName(), nextScreen());
		} finally {
			ConnectionConfigManager.getInstance(app).getConfig().entries = new ConnectionConfigEntry[0];
		}
	}

	@Test
	public void adminPasswordOfTheConfigurationStillHoldsAtTheNextStart() throws Exception {
		// The password is set in the cached bundle before the first launch.
		AppConfig.Cache.instance().config.put(MQuestConfigurationKeys.ADMIN_PASSWORD, "4711");
		launch();
		// the next start finds only the stored, encrypted copy
		resetApp();
		launch();
		// The static adminPassword is filled during start-up; the second launch runs after the
		// instance is cleared again.
		assertEquals("4711", MQuestConfiguration.adminPassword);
	}

	@Test
	public void hiltGivesTheServerSettingsTheirStore() throws Exception {
		launch();
		ServerSettingsActivity activity = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
		// ViewModelProvider on the Hilt-built activity returns the injected view model. saveHost
		// landing in the app's properties DAO shows that its store is the app's own.
		ServerSettingsViewModel model = new ViewModelProvider(activity).get(ServerSettingsViewModel.class);
		model.saveHost("survey.example");
		assertEquals("survey.example", properties().getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, false));
	}

	@Test
	public void taskNotificationOpensTheAppAtTheTask() throws Exception {
		launch();
		shadowOf(app).clearNextStartedActivities();
		// setupService creates the service through Robolectric, so onMessageReceived can be called
		// directly with a hand-built message.
		MQuestMessagingService service = Robolectric.setupService(MQuestMessagingService.class);
		service.onMessageReceived(new RemoteMessage.Builder("app").addData("taskId", "T1")
				.addData("questionnaire", "Q1").addData("title", "New task").build());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) needs the message to have produced a notification; with none, the list is empty
		// and the call throws.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The intent saved in the notification's pending intent names the screen a tap opens.
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MQuestStart.class.getName(), click.getComponent().getClassName());
		// the start screen starts the survey of the task; with no task T1 on the device that ends in the error
		// dialog that leads back to the start screen
		Robolectric.buildActivity(MQuestStart.class, click).setup();
		settle();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals(MQuestStart.class.getName(), nextScreen());
	}
}
