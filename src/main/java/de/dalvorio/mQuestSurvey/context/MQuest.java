package de.dalvorio.mQuestSurvey.context;

import android.content.Context;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.context.service.IMQuestServiceListener;
import de.dalvorio.mQuestSurvey.context.service.MQuestService;

/**
 * Entry point of the app's services: the first call of {@link #getInstance(Context)} creates the configuration and
 * starts the {@link MQuestService}, which reports its states to the listener set by
 * {@link #setServiceListener(IMQuestServiceListener)}.
 */
public class MQuest
{
	private static MQuest instance;

	private static MQuestContextConfiguration configuration;

	private static IMQuestServiceListener serviceListener;

	private final MQuestService service;

	private MQuest(MQuestService service)
	{
		this.service = service;
	}

	/**
	 * Gets the instance, creating and starting the service on the first call.
	 *
	 * @param context any context of the app
	 * @return the instance
	 */
	public static synchronized MQuest getInstance(Context context)
	{
		if (instance == null)
		{
			configuration = new MQuestContextConfiguration(context.getApplicationContext().getPackageName());
			MQuestService service = new MQuestService(context, configuration, serviceListener);
			instance = new MQuest(service);
			service.start();
		}
		return instance;
	}

	/**
	 * Sets the listener of the service; a running service reports its current state to it at once.
	 *
	 * @param listener the listener
	 */
	public static synchronized void setServiceListener(IMQuestServiceListener listener)
	{
		serviceListener = listener;
		if (instance != null)
		{
			instance.service.setListener(listener);
		}
	}

	public static MQuestContextConfiguration getConfiguration()
	{
		return configuration;
	}

	/**
	 * @return the base factory the service registered
	 */
	public AbstractQuestioningBaseFactory getBaseFactory()
	{
		return AbstractQuestioningBaseFactory.getInstance();
	}
}
