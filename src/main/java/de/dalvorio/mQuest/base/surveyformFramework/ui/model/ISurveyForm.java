package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

/**
 * A form shown before a survey starts (e.g. the choice of the survey language).
 */
public interface ISurveyForm {

	String getTitel();

	ISurveyFormField[] getFormFields();

	ISurveyFormCmd[] getCommands();
}
