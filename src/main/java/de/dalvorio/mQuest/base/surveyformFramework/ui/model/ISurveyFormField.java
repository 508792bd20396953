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
	 * Sets the index of the option the user chose.
	 */
	void setChoosenIdx(int choosenIdx);
}
