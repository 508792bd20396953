package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.Survey;

/**
 * Provides the survey that is currently run.
 */
public interface ISurveyModelProvider
{
	/**
	 * @return the current survey or null if none is run
	 */
	Survey survey();
}
