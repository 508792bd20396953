/*
 * Checks that a command's runCmd runs off the main thread and that its posted result, or the
 * MQuestCommandException it throws, reaches the matching callback on the main looper. Each test
 * starts one Cmd through runInBackground and then reads what Cmd wrote into the seen array.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.dalvorio.mQuestSurvey.ui.commands.error.MQuestCommandException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError.Reason;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;

/**
 * A started command works on the backend thread and hands its result, or its failure, to the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractMQuestCommandTest {

	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Slot 0 gets the thread name inside runCmd, slot 1 the result text or "REASON: message" of
	 * the failure, slot 2 the thread name in whichever callback ran.
	 */
	private final String[] seen = new String[3];

	private class Cmd extends AbstractMQuestCommand<Void, String> {
		private final boolean fail;

		Cmd(boolean fail) {
			super(host);
			this.fail = fail;
		}

		@Override
		public void runCmd() {
			seen[0] = Thread.currentThread().getName();
			if (fail) {
				throw new MQuestCommandException(Reason.LOGIN_REQUIRED, "Authentication missing!");
			}
			postResult("done");
		}

		@Override
		protected void onPostExecute(MQuestCommandResult<String> result) {
			seen[1] = result.getResult();
			seen[2] = Thread.currentThread().getName();
		}

		@Override
		protected void onCommandFailed(MQuestCommandResult<String> result) {
			seen[1] = result.getError().getReason() + ": " + result.getError().<Throwable> getCause().getMessage();
			seen[2] = Thread.currentThread().getName();
		}
	}

	/**
	 * The assertions expect runCmd and its posting to be done once the latch task given to
	 * BackendThread has counted down. Idling the main looper afterwards runs the posted callback
	 * before the asserts.
	 */
	private void runInBackground(Cmd cmd) throws InterruptedException {
		cmd.startCommand();
		CountDownLatch done = new CountDownLatch(1);
		BackendThread.setTodo(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resultReachesOnPostExecuteOnTheMainLooper() throws InterruptedException {
		runInBackground(new Cmd(false));
		// Only thread names are compared, so runCmd must run on a thread named differently from
		// the main looper's thread.
		assertNotEquals(Looper.getMainLooper().getThread().getName(), seen[0]);
		assertEquals("done", seen[1]);
		assertEquals(Looper.getMainLooper().getThread().getName(), seen[2]);
	}

	@Test
	public void commandExceptionReachesOnCommandFailed() throws InterruptedException {
		runInBackground(new Cmd(true));
		// The expected text joins the error's reason with the message of the thrown exception,
		// which onCommandFailed reads as the error's cause.
		assertEquals("LOGIN_REQUIRED: Authentication missing!", seen[1]);
		assertEquals(Looper.getMainLooper().getThread().getName(), seen[2]);
	}
}
