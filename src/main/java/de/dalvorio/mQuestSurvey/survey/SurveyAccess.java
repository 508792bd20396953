package de.dalvorio.mQuestSurvey.survey;

/**
 * Facts about the survey screen that the view holders need.
 */
public interface SurveyAccess {

	/**
	 * @return true if text fields should not open the full screen editor in landscape
	 */
	boolean avoidExtractUIForEditText();

	/**
	 * @return true if the date picker may be edited with the keyboard
	 */
	boolean canEditDatePickerWithKeyboard();
}
