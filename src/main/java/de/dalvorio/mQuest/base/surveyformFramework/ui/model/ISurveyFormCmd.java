package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

/**
 * A command offered on a survey form.
 */
public interface ISurveyFormCmd {

	int getCommandTypeId();
}
