package de.dalvorio.mQuestSurvey.logging;

import android.content.Context;
import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging adaptor of the app: writes to logcat and appends info and error lines to the log file of the app (the file
 * the app info screen shows and the sync uploads).
 */
public class MQuestAndroidLoggingAdaptor implements IMQuestLoggingAdaptor
{
	private static final String LOG_FILE_NAME = "mQuest.log";

	private static String logFilePath;

	private String name = "mQuest";

	/**
	 * Sets the log file into the app's mQuest directory.
	 *
	 * @param context the application context
	 */
	public static synchronized void setupLogFileConfig(Context context)
	{
		logFilePath = getLogFilePath(context);
	}

	/**
	 * @param context the application context
	 * @return the path of the log file
	 */
	public static String getLogFilePath(Context context)
	{
		return new File(context.getDir("mQuest", 0), LOG_FILE_NAME).getAbsolutePath();
	}

	@Override
	public void initialize(String name)
	{
		this.name = name;
	}

	@Override
	public void debug(String message)
	{
		Log.d(name, String.valueOf(message));
	}

	@Override
	public void info(String message)
	{
		Log.i(name, String.valueOf(message));
		write("INFO", message, null);
	}

	@Override
	public void error(String message)
	{
		Log.e(name, String.valueOf(message));
		write("ERROR", message, null);
	}

	@Override
	public void error(String message, Throwable t)
	{
		Log.e(name, String.valueOf(message), t);
		write("ERROR", message, t);
	}

	@Override
	public void error(Throwable t)
	{
		Log.e(name, String.valueOf(t), t);
		write("ERROR", null, t);
	}

	@Override
	public boolean isDebugEnabled()
	{
		return Log.isLoggable(name, Log.DEBUG);
	}

	private void write(String level, String message, Throwable t)
	{
		String path = logFilePath;
		if (path == null)
		{
			return;
		}
		synchronized (MQuestAndroidLoggingAdaptor.class)
		{
			try (PrintWriter out = new PrintWriter(new FileWriter(path, true)))
			{
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				out.println(time + " " + level + " " + name + (message != null ? ": " + message : ""));
				if (t != null)
				{
					t.printStackTrace(out);
				}
			}
			catch (IOException e)
			{
				Log.w(name, "cannot write the log file", e);
			}
		}
	}
}
