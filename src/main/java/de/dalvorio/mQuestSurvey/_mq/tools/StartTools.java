package de.dalvorio.mQuestSurvey._mq.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask;
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsActivity;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.commands.ShowOpticalCodeReaderCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;
import de.dalvorio.mQuestSurvey.zxing.Zxing;

/**
 * Steps of the start flow: the sync due after a new configuration, the optical code scanner for
 * configuration codes, the server settings, the sync and the start screen.
 */
public class StartTools {

	/** Request code of the configuration code scan. */
	private static final int REQUEST_CONFIG_SCAN = 201;

	/** Request code of the sign-in that precedes a sync (see AbstractAppCompatActivity.onAuthentication). */
	private static final int REQUEST_SYNC_AUTH = 515;

	/** Set when a configuration was applied that the next screen should sync. */
	private static boolean syncPending = false;

	/**
	 * True once after a configuration was applied; the flag is cleared.
	 */
	public static boolean triggerSync() {
		boolean pending = syncPending;
		syncPending = false;
		return pending;
	}

	/**
	 * As triggerSync(), and also true on the first start of an installation that is ready for
	 * production (its connection is configured already).
	 */
	public static boolean triggerSync(boolean isFirstAppStart) {
		return triggerSync() || (isFirstAppStart && MQuestConfiguration.isProductionReadyOnInstall);
	}

	/**
	 * True for an intent of a task notification (NotificationUtil.getClickIntent), which names the task and
	 * questionnaire to start.
	 */
	public static boolean isActivityCalledFromAlarm(Bundle extras) {
		return extras != null && extras.getBoolean("localNotification");
	}

	/**
	 * Opens the scanner for a configuration code (result to request 201), after asking for the
	 * camera permission if needed; the activity's permission callback calls this again.
	 */
	public static void startOpticalCodeScanner(Activity activity) {
		if (PermissionsHandler.hasPermission(activity, Manifest.permission.CAMERA)) {
			activity.startActivityForResult(
					Zxing.getInstance().getStartScannerIntent(activity, ShowOpticalCodeReaderCommand.QR_CODE_TYPES), REQUEST_CONFIG_SCAN);
		} else {
			PermissionsHandler.requestPermission(activity, Manifest.permission.CAMERA, 3);
		}
	}

	public static void showQuestServerSettings(Activity activity) {
		activity.startActivityForResult(new Intent(activity, ServerSettingsActivity.class), 101);
	}

	/**
	 * Syncs; when the profile signs in and no session is open, the server metadata (which name the
	 * sign-in server) and the login page come first and the sync follows the sign-in (request 515, see
	 * AbstractAppCompatActivity.onAuthentication). The sync's result dialog leads on to the start screen.
	 */
	public static void sync(Activity activity) {
		if (ManagementControl.instance().canLogin(activity)) {
			SyncTask.loadMetaData(activity, Authenticathor.instance(), REQUEST_SYNC_AUTH);
		} else {
			SyncCommando sync = new SyncCommando(activity);
			sync.setConfirmCommand(new ShowStartCommando(activity));
			sync.startCommand();
		}
	}

	public static void showStartScreen(Activity activity) {
		activity.startActivity(new Intent(activity, MQuestStart.class));
		activity.finish();
	}

	/**
	 * Applies the configuration of a scanned code (key=value lines); when it is applied, the next
	 * start screen syncs.
	 */
	public static void applyConfigScanResult(int requestCode, int resultCode, Intent data, Activity activity) {
		if ((requestCode != REQUEST_CONFIG_SCAN && requestCode != 217) || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		int result = MQuestConfigurationInitializer.applyExternalConfiguration(
				AppConfig.parse(data.getStringExtra("SCAN_RESULT")), activity);
		if (result == MQuestConfigurationInitializer.APP_CONFIG_APPLIED) {
			syncPending = true;
		} else if (result == MQuestConfigurationInitializer.CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION) {
			Toast.makeText(activity, I18NTexts.getI18NText("CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION"), Toast.LENGTH_LONG).show();
		}
	}
}
