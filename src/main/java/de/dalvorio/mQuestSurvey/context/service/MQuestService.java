/*
 * Starts the mQuest runtime in stages and reports each state change to an optional listener. start
 * sets CREATED and STARTING, runs environment, base, persistence and configuration setup in that
 * order, then sets MIGRATION and queues the migration on BackendThread. On success the state
 * returns to STARTING, platform configuration is applied and the state ends in RUNNING, when the
 * listener also gets the start-state description; on failure only the listener is told and the
 * state stays MIGRATION. Attaching a listener later replays the current state to it.
 */
package de.dalvorio.mQuestSurvey.context.service;

import android.content.Context;
import android.util.Log;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;
import de.dalvorio.mQuestSurvey.context.MQuestContextConfiguration;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.dao.migration.IMQuestMigrationListener;
import de.dalvorio.mQuestSurvey.dao.migration.MQuestMigrationManager;
import de.dalvorio.mQuestSurvey.logging.MQuestAndroidLoggingAdaptor;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;
import de.dalvorio.mQuestSurvey.ui.controller.UncaughtExceptionHandler;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;

public class MQuestService
{
	private static final String TAG = "context.MQuestService";

	private final Context context;

	private final MQuestContextConfiguration configuration;

	/**
	 * Listener notified about initialization state changes.
	 */
	private IMQuestServiceListener listener;

	/**
	 * Null until start runs, so a setListener call made before start passes null to the listener.
	 */
	private MQuestServiceState serviceState;

	public MQuestService(Context context, MQuestContextConfiguration configuration, IMQuestServiceListener listener)
	{
		// Keeps the application context of the argument rather than the argument itself.
		this.context = context.getApplicationContext();
		this.configuration = configuration;
		this.listener = listener;
	}

	public void start()
	{
		Log.i(TAG, "MQuestService onCreate");
		updateCurrentState(MQuestServiceState.CREATED);
		initializeMQuest();
	}

	public IMQuestServiceListener getListener()
	{
		return listener;
	}

	public void setListener(IMQuestServiceListener listener)
	{
		this.listener = listener;
		updateCurrentState(getServiceState());
	}

	/**
	 * The state is stored even without a listener, so setListener can replay it later; a RUNNING
	 * replay also repeats the finish callback.
	 */
	private void updateCurrentState(MQuestServiceState newState)
	{
		this.serviceState = newState;
		if (listener != null)
		{
			listener.onMQuestInitializationStateChanged(newState);
			if (newState == MQuestServiceState.RUNNING)
			{
				MQuestStartStateDescription startStateDescription = MQuestStartStateDescription.getCurrentState(context);
				listener.onMQuestInitializationFinished(startStateDescription);
				// The description is cleared right after the callback, so the listener must read
				// it during the call.
				startStateDescription.clear();
			}
		}
	}

	private void initializeMQuest()
	{
		updateCurrentState(MQuestServiceState.STARTING);

		// setupConfiguration needs the properties DAO from the factory that setupBase registers,
		// so these calls must keep this order.
		setupEnvironment();
		setupBase();
		setupPersistence();
		setupConfiguration();
		performMigration();
	}

	private void performMigration()
	{
		updateCurrentState(MQuestServiceState.MIGRATION);
		final MQuestMigrationManager migrationManager = new MQuestMigrationManager(context, new IMQuestMigrationListener()
		{
			@Override
			public void onMigrationFinished(Context context)
			{
				postMigrationConfiguration();
				finishInitialization();
			}

			@Override
			public void onMigrationError(String errorMessage, Context context)
			{
				// A failed migration never reaches RUNNING; this listener callback is the only
				// report of the error.
				if (listener != null)
				{
					listener.onMQuestMigrationFailed(errorMessage);
				}
			}
		});

		// Migration is handed to BackendThread instead of running here; completion arrives only
		// through the listener callbacks.
		BackendThread.getInstance().setTodo(new Runnable()
		{

			@Override
			public void run()
			{
				migrationManager.migrate();
			}
		});
	}

	private void setupEnvironment()
	{
		System.setProperty("mQuestEnv", String.valueOf(7));

		// getDir with mode 0, which is private, normally creates the directory; if it still does
		// not exist and mkdir fails, startup aborts.
		File appRootDir = context.getDir("mQuest", 0);
		if (!appRootDir.exists())
		{
			if (!appRootDir.mkdir())
			{
				throw new IllegalStateException("Cannot create mQuest directory");
			}
		}

		MQuestAndroidLoggingAdaptor.setupLogFileConfig(context);
		Log.i(TAG, "MQuestService setup mQuest environment");
	}

	private void setupBase()
	{
		// Register mQuest factory base
		Class<?> baseFactoryClass = configuration.getBaseFactoryClass();
		QuestioningBaseDefaultFactory questioningBaseFactory = (QuestioningBaseDefaultFactory) ReflectionUtils.instantiateClass(baseFactoryClass);
		// A factory class that ReflectionUtils cannot instantiate falls back to the default
		// factory, with a log entry.
		if (questioningBaseFactory == null)
		{
			Log.i(TAG, String.format("MQuestService could not instantiate %s. Using default impl as fallback", baseFactoryClass.getName()));
			questioningBaseFactory = new QuestioningBaseDefaultFactory();
		}
		AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(questioningBaseFactory);

		// Make context and configuration available inside the environment adaptor
		EnvAdaptorAndroidImpl environmentAdaptor = (EnvAdaptorAndroidImpl) AbstractEnvAdaptorFactory.getInstance();
		environmentAdaptor.setApplicationContext(context);
		environmentAdaptor.setConfiguration(configuration);

		// Register the uncaught exception handler for thrown exceptions
		IMQuestLoggingAdaptor androidLoggingAdaptor = questioningBaseFactory.getLoggingAdaptor(UncaughtExceptionHandler.class.getName());
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler(androidLoggingAdaptor);
		// This handler replaces the default for all threads in the process and logs through the
		// factory's logging adaptor.
		Thread.setDefaultUncaughtExceptionHandler(handler);

		Log.i(TAG, "MQuestService setup base");
	}

	public void setupPersistence()
	{
		SQLiteDbAccess.initDatabaseContext(context);

		// Prepare media directory
		File mediaDirectory = new File(FilePersistence.getMediaDirectory(context));
		if (!mediaDirectory.exists())
		{
			mediaDirectory.mkdirs();
		}

		Log.i(TAG, "MQuestService setup persistence");
	}

	private void setupConfiguration()
	{
		MQuestConfigurationInitializer.initCoreConfiguration();
		Log.i(TAG, "MQuestService setup configuration");
	}

	private void postMigrationConfiguration()
	{
		// The state goes back from MIGRATION to STARTING while platform configuration runs.
		updateCurrentState(MQuestServiceState.STARTING);
		MQuestConfigurationInitializer.initPlatformConfiguration(context);
		Log.i(TAG, "MQuestService init configuration");
	}

	private void finishInitialization()
	{
		updateCurrentState(MQuestServiceState.RUNNING);
		Log.i(TAG, "MQuestService finalized initialization");
	}

	public MQuestServiceState getServiceState()
	{
		return serviceState;
	}
}
