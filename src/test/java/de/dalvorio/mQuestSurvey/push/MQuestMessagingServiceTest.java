package de.dalvorio.mQuestSurvey.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;

/**
 * A push message that names a task shows a notification which opens that task on the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MQuestMessagingServiceTest {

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
}
