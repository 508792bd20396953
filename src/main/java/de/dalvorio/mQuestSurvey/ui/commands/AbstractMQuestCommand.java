package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.ui.commands.error.MQuestCommandException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;

/**
 * A command of the app: its work in {@link #runCmd()} runs on the {@link BackendThread} ({@link #startCommand()})
 * or on the calling thread ({@link #execute()}); progress, result and failure are handed to the UI thread.
 *
 * @param <Progress> the type of the progress values
 * @param <Result> the type of the result
 */
public abstract class AbstractMQuestCommand<Progress, Result> implements Runnable {

	protected final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(getClass());

	protected Activity activity;

	/** Started by the command when it is done, if it uses one. */
	protected AbstractMQuestCommand confirmCommand;

	/** Started by the command instead of the confirmCommand when it has failed, if it uses one. */
	public AbstractMQuestCommand confirmErrorCommand;

	public AbstractMQuestCommand(Activity activity) {
		this.activity = activity;
	}

	public void setConfirmCommand(AbstractMQuestCommand confirmCommand) {
		this.confirmCommand = confirmCommand;
	}

	public void setConfirmErrorCommand(AbstractMQuestCommand confirmErrorCommand) {
		this.confirmErrorCommand = confirmErrorCommand;
	}

	/**
	 * The work of the command.
	 */
	public abstract void runCmd();

	/**
	 * @return the id under which the command is offered and protected, or null when it has none
	 */
	public String getCommandId() {
		return null;
	}

	/**
	 * Runs the command in the background, on the backend thread.
	 */
	public void startCommand() {
		BackendThread.setTodo(this);
	}

	/**
	 * Runs the command on the calling thread.
	 */
	public void execute() {
		run();
	}

	@Override
	public void run() {
		try {
			runCmd();
		} catch (MQuestCommandException ex) {
			log.error("command failed: " + ex.getMessage(), ex);
			final MQuestCommandResult<Result> failed = new MQuestCommandResult<Result>(null, new MQuestCommandError(ex, ex.getReason()));
			new Handler(Looper.getMainLooper()).post(() -> onCommandFailed(failed));
		}
	}

	/**
	 * Hands a progress value to {@link #onProgressUpdate(Object)} on the UI thread.
	 */
	protected void publishProgress(final Progress progress) {
		new Handler(Looper.getMainLooper()).post(() -> onProgressUpdate(progress));
	}

	/**
	 * Hands the result to {@link #onPostExecute(MQuestCommandResult)} on the UI thread.
	 */
	protected void postResult(Result result) {
		final MQuestCommandResult<Result> commandResult = new MQuestCommandResult<Result>(result, null);
		new Handler(Looper.getMainLooper()).post(() -> onPostExecute(commandResult));
	}

	protected void onProgressUpdate(Progress progress) {
	}

	protected void onPostExecute(MQuestCommandResult<Result> result) {
	}

	protected void onCommandFailed(MQuestCommandResult<Result> result) {
	}
}
