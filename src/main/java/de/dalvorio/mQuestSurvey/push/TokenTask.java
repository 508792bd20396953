package de.dalvorio.mQuestSurvey.push;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.installations.FirebaseInstallations;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.lang.ref.WeakReference;

/**
 * Implementation of {@link AsyncTask} to remove current active firebase device token
 * Context is by <b>weak reference</b> to avoid memory leak, if the Context gets
 * destroyed while task is running
 * @see #contextRef
 */
public class TokenTask extends AsyncTask<Boolean, Void, Void>{
	
	private final WeakReference<Context> contextRef;

	private TokenTask(final Context ctx) {
		contextRef = new WeakReference<Context>(ctx);
	}

	/**
	 * Deletes the firebase device token
	 * Context is by <b>weak reference</b> to avoid memory leak, if the Context gets
	 * destroyed while task is running
	 * @param ctx {@link Context} attached to the task
	 */
	static void deleteToken(final Context ctx) {
		// False means delete only, with no new fetch.
		new TokenTask(ctx).execute(false);
	}

	/**
	 * Can be executed to renew the firebase device token
	 * Context is by <b>weak reference</b> to avoid memory leak, if the Context gets
	 * destroyed while task is running
	 * @param ctx {@link Context} attached to the task
	 */
	static void renewToken(final Context ctx) {
		new TokenTask(ctx).execute(true);
	}

	/**
	 * Task implementation.<br>
	 * Execution of this task is skipped if the referenced context is no longer
	 * available. It deletes current active firebase device token and, if
	 * requested by a single <code>true</code> parameter, fetches a new one
	 * @return nothing
	 */
	@Override
	protected Void doInBackground(Boolean... p) {
		// If the context has been collected, nothing runs, not even the local removal.
		final Context ctx = contextRef.get();
		if (ctx != null) {
			IMQuestPropertiesDAO dao = MQuest.getInstance(ctx).getBaseFactory().getMQuestPropertiesDAO();
			Push.removeToken(dao);
			// delete() returns a Task that is not awaited; the fetch below is started right after
			// the request.
			FirebaseInstallations.getInstance().delete();

			// Only exactly one true argument triggers a new fetch; null, empty or longer arguments
			// only delete.
			if (p != null && p.length == 1 && p[0])
				Push.fetchAndApply(ctx);
		}
		return null;
	}

}
