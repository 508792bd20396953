package de.dalvorio.mQuestSurvey.ui.commands;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread of the app: runs the work handed to it one after the other, in the order given.
 */
public class BackendThread
{
	private static final BackendThread instance = new BackendThread();

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "mQuest-backend");
		thread.setDaemon(true);
		return thread;
	});

	private BackendThread()
	{
	}

	public static BackendThread getInstance()
	{
		return instance;
	}

	/**
	 * Queues the work for the backend thread.
	 *
	 * @param todo the work
	 */
	public static void setTodo(Runnable todo)
	{
		executor.execute(todo);
	}
}
