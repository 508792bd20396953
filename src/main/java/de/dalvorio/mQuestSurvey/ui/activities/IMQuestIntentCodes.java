package de.dalvorio.mQuestSurvey.ui.activities;

/**
 * Marks the classes that start activities for a result and receive their request and result codes.
 */
public interface IMQuestIntentCodes {
}
