package de.dalvorio.mQuestSurvey.custom;

import android.app.Activity;

/**
 * A customer module of the survey screen, named by the questionnaire property or configuration key
 * <code>custom_qning_modules</code>. An active module gets a button in the navigation bar; a master module takes the
 * survey screen over as soon as it opens.
 */
public abstract class AbstractAndroidQningModule {

	protected Activity activity;

	/**
	 * @param activity the survey screen the module works on
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return true when the module replaces the survey screen
	 */
	public abstract boolean isMaster();

	/**
	 * @return true when the module offers its button in the navigation bar
	 */
	public abstract boolean isActive();

	/**
	 * @return the drawable of the module's button
	 */
	public abstract int getIconId();

	/**
	 * Runs the module on the activity set before.
	 */
	public abstract void startCommand();
}
