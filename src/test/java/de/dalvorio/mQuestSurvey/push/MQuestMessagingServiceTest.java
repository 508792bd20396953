package de.dalvorio.mQuestSurvey.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.StandInServer;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestWelcome;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A push message that names a task shows a notification which opens that task on the start screen; a new device
 * token is registered with the survey server when the start screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MQuestMessagingServiceTest {

	@ClassRule
	public static final StandInServer SERVER = new StandInServer("syncserver");

	private final MQuestMessagingService service = Robolectric.setupService(MQuestMessagingService.class);

	private Intent notificationFor(String taskId) {
		service.onMessageReceived(new RemoteMessage.Builder("device").addData("taskId", taskId)
				.addData("questionnaire", "demo").addData("title", "New task").addData("text", "Shop " + taskId).build());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(2);
		assertEquals("Shop " + taskId, shadowOf(notification).getContentText());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void messageForATaskOpensThatTask() {
		notificationFor("t1");
		Intent open = notificationFor("t2");

		assertEquals(MQuestStart.class.getName(), open.getComponent().getClassName());
		assertEquals("t2", open.getStringExtra("taskId"));
		assertEquals(true, open.getBooleanExtra("localNotification", false));
	}

	/** Lets the backend thread and the main looper run until both are idle. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			BackendThread.setTodo(done::countDown);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the app's service anew, as the next start of the app does. */
	private static void startApp() throws Exception {
		Field instance = MQuest.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MQuest.getInstance(RuntimeEnvironment.getApplication());
		settle();
	}

	@Test
	public void aNewTokenIsRegisteredWithTheServerAtTheNextStart() throws Exception {
		MQuestWelcome.disableWelcomeDialog(RuntimeEnvironment.getApplication());
		startApp();
		IMQuestPropertiesDAO properties = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		SERVER.pointAppHere(properties);
		properties.setBoolean(MQuestConfigurationKeys.PUSH_ENABLED, true, true);
		// the device was registered with a former token for this server and user
		PushContext.save(RuntimeEnvironment.getApplication(), "token-1");

		// Firebase hands the app a new token; the next start registers it
		service.onNewToken("token-2");
		startApp();
		Robolectric.buildActivity(MQuestStart.class).setup();
		settle();

		assertEquals("token-2", new ObjectMapper().readTree(SERVER.data().resolve("uploads/push/anna.json").toFile())
				.get("deviceToken").asText());
	}
}
