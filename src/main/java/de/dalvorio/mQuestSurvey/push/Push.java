package de.dalvorio.mQuestSurvey.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.PushRegistrationCommand;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Static helpers that keep the stored FCM token, the Firebase installation and the mQuest push
 * registration in step; all token work finishes asynchronously.
 */
public class Push {

	/**
	 * Prepare the push following the steps. <br>
	 * <ol> <li>Load previous received device_token from
	 * {@link #getDeviceToken(IMQuestPropertiesDAO)} from Settings Properties
	 * DAO. If push is disabled, a stored token gets deleted. If no token
	 * stored, try to fetch from firebase services</li>
	 * <li>{@link PushContext#hostDidChange} check if the host has changed,
	 * difference will result into:<br>
	 * => delete local copy of fcm device_token, </br>=> and retrieve a new
	 * fcm_push_device_token from firebase service</li>
	 * <li>{@link PushContext#ctxDidChange} checks the
	 * difference between stored push context and the token
	 * <ul>
	 * <li>if changed - save the push context and renew
	 * push registration</li>
	 * <li>if does not differ - nothing is done</li>
	 * </ul>
	 * </ol>
	 *
	 * @param ctx the provided {@link Activity}
	 * @return <code>true</code> if a token fetch or push registration was
	 *         started, <code>false</code> otherwise
	 * @see Push#fetchAndApply(Context)
	 * @see FirebaseMessaging
	 */
	public static boolean applyConfig(final Activity ctx) {
		IMQuestPropertiesDAO dao = MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
		String token = getDeviceToken(dao);
		boolean isTokenEmpty = StringUtil.isNullOrEmptyString(token);
		// The push setting is checked first, so a disabled setting wins over any token state. The
		// deletion is only started here, and false is still returned.
		if (!isPushEnabled(dao)) {
			if (!isTokenEmpty)
				TokenTask.deleteToken(ctx);
			return false;
		}
		if (isTokenEmpty) {
			// True only means the fetch was started; storing and registration happen later in the
			// listener.
			fetchAndApply(ctx);
			return true;
		} else {
			// A host change wins over a context change: the token is dropped and fetched again on
			// a background thread, and the context is saved once the new token arrives.
			if (PushContext.hostDidChange(ctx)) {
				TokenTask.renewToken(ctx);
				return true;
			} else if (PushContext.ctxDidChange(ctx, token)) {
				// The context is saved before syncing, so a later call finds no change even when a
				// required login kept the command from starting.
				PushContext.save(ctx, token);
				return syncToken(ctx);
			}
		}
		return false;
	}

	/**
	 * Create a task to retrieve the firebase token and apply to mQuest via
	 * {@link #syncToken(Context)}
	 *
	 * @param ctx the provided {@link Context}
	 * @see MQuest#getBaseFactory()
	 */
	static void fetchAndApply(final Context ctx) {
		// The listener is added without an executor, so it runs on the main thread even when this
		// is called from a background task.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (task.isSuccessful()) {
							final String token = task.getResult();

							// A null token is only logged; nothing is stored or registered.
							if (token == null) {
								Log.w("mQuest","getInstanceId failed - did get empty result!");
								return;
							}

							// Store the new token and register it
							IMQuestPropertiesDAO dao = MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
							// Token and context are saved with the same value so the next
							// applyConfig sees a matching context and does not sync again.
							saveToken(token, dao);
							PushContext.save(ctx, token);
							// When login is required no command is started, so the wait screen is
							// stopped here.
							if (!syncToken(ctx)) {
								LocalBroadcastUtils.stopWaitScreen(ctx);
							}
						} else {
							Log.w("mQuest", "getInstanceId failed", task.getException());
						}
					}
				});
	}

	/**
	 * Creates the command and starts it unless
	 * {@link PushRegistrationCommand#isUserLoginRequired()}
	 *
	 * @param ctx the provided {@link Activity}
	 * @return <code>true</code> if the command was started
	 * @see PushRegistrationCommand
	 */
	private static boolean syncToken(final Context ctx) {
		// ctx must be an Activity; any other Context makes this cast throw ClassCastException.
		PushRegistrationCommand cmd = new PushRegistrationCommand((Activity) ctx);
		if (cmd.isUserLoginRequired())
			return false;
		else {
			cmd.startCommand();
			return true;
		}
	}

	/**
	 * Remove token as stored string in mQuest Settings Properties and deletes
	 * the firebase installation
	 *
	 * @see #removeToken(IMQuestPropertiesDAO)
	 */
	public static void clearToken(Context ctx) {
		// Only starts the task; the token may still be stored when this returns.
		TokenTask.deleteToken(ctx);
	}

	/**
	 * Persist the token in mQuest Settings Properties with encoding
	 *
	 * @param token String to store
	 * @param dao   the {@link IMQuestPropertiesDAO} associated to settings, the
	 *              property to use it "fcm_push_device_token"
	 */
	public static void saveToken(final String token, final IMQuestPropertiesDAO dao) {
		dao.setUTF("fcm_push_device_token", token, true);
	}

	/**
	 * Use the mQuest Settings Properties DAO
	 *
	 * @param dao {@link IMQuestPropertiesDAO} of settings
	 * @return the String stored in mQuest Settings Properties
	 */
	private static String getDeviceToken(final IMQuestPropertiesDAO dao) {
		return dao.getUTF("fcm_push_device_token", true, false);
	}

	/**
	 * Remove the stored token. Will apply empty <code>""</code> String to
	 * mQuest Settings Properties.
	 *
	 * @param dao {@link IMQuestPropertiesDAO} of settings
	 */
	static void removeToken(final IMQuestPropertiesDAO dao) {
		// An empty string counts as no token in applyConfig, which then fetches a new one.
		dao.setUTF("fcm_push_device_token", "", false);
	}

	/**
	 * Provides the current state of push settings configuration
	 * stored in {@link IMQuestPropertiesDAO}
	 * @param dao an instance of {@link IMQuestPropertiesDAO}
	 * @see IMQuestPropertiesDAO#getBoolean(String, boolean, boolean)
	 * @return {@code true} if push is enabled, {@code false} otherwise
	 */
	public static boolean isPushEnabled(IMQuestPropertiesDAO dao) {
		return dao.getBoolean("push_enabled", true, false);
	}

	//-- fake singleton -------------------------------------------------------
	private static Push instance;

	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static Push instance(){
		if(instance == null)
			instance = new Push();
		return instance;
	}

	public String new_token_cache;
	private Push(){
		 new_token_cache=null;
	}
	//-------------------------------------------------------------------------
}
