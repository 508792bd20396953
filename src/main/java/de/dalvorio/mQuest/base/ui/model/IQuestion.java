/*
 * Extends ISurveyElement with question data, narrowing getChoices to IChoiceAnswer and getResponse
 * to IResponse. Each limit (min, max, precision, scale, min and max choice) pairs a has-method
 * with its getter.
 */
package de.dalvorio.mQuest.base.ui.model;

import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;

/**
 * A question as the questioning UI shows it.
 */
public interface IQuestion extends ISurveyElement {

	int getQuestionId();

	@Override
	IChoiceAnswer[] getChoices();

	IBChoiceAnswer[] getCodedAnswers();

	@Override
	IResponse getResponse();

	boolean hasMinvalue();

	String getMinvalue();

	boolean hasMaxvalue();

	String getMaxvalue();

	boolean hasPrecision();

	int getPrecision();

	boolean hasScale();

	int getScale();

	boolean hasMinchoice();

	int getMinchoice();

	boolean hasMaxchoice();

	int getMaxchoice();

	boolean isHiddeninput();

	boolean isAddchoiceallowed();

	String getAutoCompletionList();

	byte[] getImage();

	byte[] getHelpImage();

	boolean hasAttachment();

	String getHint();

	String getHelp();
}
