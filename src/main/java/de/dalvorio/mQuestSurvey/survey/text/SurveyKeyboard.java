/*
 * Maps an element's questioning_question_keyboard property to Android InputType flags, with NONE
 * (-1) returned for the default "none" and for any value not listed.
 */
package de.dalvorio.mQuestSurvey.survey.text;

import android.text.InputType;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class SurveyKeyboard {
	
	public static int NONE = -1;

	public static int getKeyboard(ISurveyElement element) {
		String keyboard = ElementPropertiesReader.getStringValue(
				element, 
				"questioning_question_keyboard", 
				"none");
		
		if ("phone".equals(keyboard)) {
			return InputType.TYPE_CLASS_PHONE;
		} else if(keyboard.equals("email")) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if(keyboard.equals("number")) {
			return InputType.TYPE_CLASS_NUMBER;
		} else if(keyboard.equals("decimal")) {
			// "decimal" and "numbers-and-punctuation" give the same flags: number input that
			// accepts a decimal point and a sign.
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
		} else if(keyboard.equals("numbers-and-punctuation")) {
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
		} else if(keyboard.equals("url")) {
			// "url" and "twitter" both give text input with the URI variation.
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if(keyboard.equals("twitter")) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if(keyboard.equals("websearch")) { 
			return InputType.TYPE_CLASS_TEXT; 
		} else {
			// Also reached for the default "none" when the property is unset.
			return NONE;
		}
	}
	
}
