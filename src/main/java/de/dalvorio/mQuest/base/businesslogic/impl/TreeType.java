package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * The id trees of a survey.
 */
public enum TreeType
{
	NONE, QUESTIONING, QUESTIONNAIRE, REMOVED_RESULT_CHAPTERS, RESULT
}
