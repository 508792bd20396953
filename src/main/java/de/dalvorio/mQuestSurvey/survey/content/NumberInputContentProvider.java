package de.dalvorio.mQuestSurvey.survey.content;

import android.text.InputType;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Number question (type 4): a text field with the number keyboard (view type 301).
 */
public class NumberInputContentProvider extends AbstractUserInputContentProvider {

	public NumberInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected int getInputType() {
		return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
	}

	@Override
	protected int getResponseViewType(int position) {
		return 301;
	}
}
