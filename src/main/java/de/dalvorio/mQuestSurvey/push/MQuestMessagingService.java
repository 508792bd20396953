package de.dalvorio.mQuestSurvey.push;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.dalvorio.mQuestSurvey.notification.NotificationUtil;

import java.util.Map;

/**
 * Receives new device tokens and push messages. A new token is kept in
 * {@link Push#new_token_cache} until the configuration stores it; a message is shown as a local
 * notification that opens the task it names, or the start screen.
 */
public class MQuestMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(@NonNull String token) {
		Push.instance().new_token_cache = token;
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage message) {
		showNotification(this, message.getNotification() != null ? message.getNotification().getTitle() : null,
				message.getNotification() != null ? message.getNotification().getBody() : null, message.getData());
	}

	static void showNotification(Context ctx, String title, String text, Map<String, String> data) {
		String taskId = data.get(NotificationUtil.TASK_ID);
		PendingIntent click = taskId != null
				? NotificationUtil.getClickIntent(ctx, taskId, data.get(NotificationUtil.QUESTIONNAIRE))
				: NotificationUtil.getShowStartIntent(ctx);
		NotificationUtil.fire(ctx, title != null ? title : data.get("title"), text != null ? text : data.get("text"), click);
	}
}
