/*
 * Posts local notifications and builds the PendingIntents they open. fire registers the fixed
 * "mQuest" channel and shows a notification under one fixed id. getClickIntent targets MQuestStart
 * with task and questionnaire extras, while getShowStartIntent opens MQuestInitializeActivity the
 * way a launcher would. The two flag helpers return the PendingIntent mutability flags.
 */
package de.dalvorio.mQuestSurvey.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;

public class NotificationUtil {

	/**
	 * Extra keys under which getClickIntent stores the task id and the questionnaire name.
	 */
	public static final String TASK_ID = "taskId";
	public static final String QUESTIONNAIRE = "questionnaire";

	/**
	 * The channel is created on every call, and its user-visible name is the notification title.
	 * NotificationChannel exists from API 26 on.
	 */
	public static void fire(Context context, String title, String text, PendingIntent clickIntent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String id = "mQuest";
		int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
		NotificationChannel notificationChannel = new NotificationChannel(id, title, importance);
		notificationChannel.setDescription("");
		notificationChannel.enableLights(true);
		notificationChannel.setLightColor(Color.GREEN);
		// Alternating off and on durations in ms: start at once, vibrate 500, pause 500, vibrate
		// 500.
		notificationChannel.setVibrationPattern(new long[]{0, 500, 500, 500});
		notificationChannel.enableVibration(true);
		notificationManager.createNotificationChannel(notificationChannel);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);

		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.outline_info_white_24)
				.setTicker(title)
				.setContentTitle(title).setContentText(text).setContentInfo(text);

		// A null clickIntent leaves the notification without a content intent.
		if (clickIntent != null) {
			builder.setContentIntent(clickIntent);
		}

		// The fixed id 2 means each call replaces the notification posted by the previous one.
		notificationManager.notify(2, builder.build());
	}

	public static PendingIntent getClickIntent(Context context, String taskId, String questionnaire) {
		Intent i = new Intent(context, MQuestStart.class);
		i.putExtra("localNotification", true);
		i.putExtra(TASK_ID, taskId);
		i.putExtra(QUESTIONNAIRE, questionnaire);
		// Request code 0 and the same target class: intents that differ only in extras match the
		// existing PendingIntent, whose extras are replaced by the task of this notification.
		return PendingIntent.getActivity(context, 0, i, immutablePendingIntentFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * ACTION_MAIN plus CATEGORY_LAUNCHER mirror a start from the launcher. NEW_TASK lets the
	 * activity start from a context that is not an activity.
	 */
	public static PendingIntent getShowStartIntent(Context context) {
		Intent i = new Intent(context, MQuestInitializeActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, i, immutablePendingIntentFlag());
	}

	public static int immutablePendingIntentFlag() {
		return PendingIntent.FLAG_IMMUTABLE;
	}

	/**
	 * FLAG_MUTABLE lets the PendingIntent's intent be filled in when it is sent, unlike the
	 * immutable flag above.
	 */
	public static int mutablePendingIntentFlag() {
		return PendingIntent.FLAG_MUTABLE;
	}
}
