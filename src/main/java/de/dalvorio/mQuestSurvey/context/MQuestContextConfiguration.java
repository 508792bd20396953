package de.dalvorio.mQuestSurvey.context;

import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuestSurvey.ui.activities.PreStartScreenActivity;

/**
 * The configuration the mQuest service starts with: the class of the base factory, the bundle identifier of the app
 * and the activity the start screen is shown with.
 */
public class MQuestContextConfiguration
{
	/**
	 * How a survey ends: STANDARD returns to the root activity with the follow-up questionnaire, CONTINUOUS shows the
	 * start screen again.
	 */
	public enum Mode
	{
		STANDARD, CONTINUOUS
	}

	private final String bundleIdentifier;

	private final Mode mode = Mode.STANDARD;

	private Class<?> rootActivityClass = PreStartScreenActivity.class;

	public MQuestContextConfiguration(String bundleIdentifier)
	{
		this.bundleIdentifier = bundleIdentifier;
	}

	/**
	 * @return the base factory class the service registers, a {@link QuestioningBaseDefaultFactory}
	 */
	public Class<?> getBaseFactoryClass()
	{
		return QuestioningBaseDefaultFactory.class;
	}

	/**
	 * @return the package name of the app
	 */
	public String getBundleIdentifier()
	{
		return bundleIdentifier;
	}

	public Mode getMode()
	{
		return mode;
	}

	/**
	 * @return the activity the start screen is shown with
	 */
	public Class<?> getRootActivityClass()
	{
		return rootActivityClass;
	}

	public void setRootActivityClass(Class<?> rootActivityClass)
	{
		this.rootActivityClass = rootActivityClass;
	}
}
