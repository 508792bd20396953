package de.dalvorio.mQuestSurvey.ui.controller;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

/**
 * Writes an exception no thread caught to the app's log, then hands it on to the handler that was the default before.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final IMQuestLoggingAdaptor log;

	private final Thread.UncaughtExceptionHandler previous;

	public UncaughtExceptionHandler(IMQuestLoggingAdaptor log)
	{
		this.log = log;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		this.previous = current instanceof UncaughtExceptionHandler ? ((UncaughtExceptionHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		if (log != null)
		{
			log.error("Uncaught exception in thread " + thread.getName(), throwable);
		}
		if (previous != null)
		{
			previous.uncaughtException(thread, throwable);
		}
	}
}
