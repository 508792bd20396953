package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

/**
 * A field of a survey form: a text (type 10) or a single choice (type 1).
 */
public interface ISurveyFormField {

	int getType();

	/**
	 * @return the text of a text field
	 */
	String getValue();

	/**
	 * @return the options of a choice field
	 */
	String[] getChoices();

	/**
	 * Sets the chosen option: one entry per option, 1 at the chosen one, 0 elsewhere.
	 */
	void setChoosenIdx(int[] choosenIdx);
}
