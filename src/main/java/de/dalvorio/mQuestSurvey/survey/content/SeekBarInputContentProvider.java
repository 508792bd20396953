/*
 * Shows a number question as a slider whose range comes from the question's minimal and maximal
 * values, falling back to 0 and 10. The working response is the rounded stored number, or null
 * when there is none or it cannot be parsed. Every slider move stores the value and clears the
 * coded answers, while the reaction fires only when the touch is released. The value is written
 * back as text, and no answer as an empty string.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.widget.SeekBar;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SeekBarInputViewHolder;

/**
 * Number question shown as a slider (type 4, choice type 19, view type 302). The range is the
 * minimal and maximal value of the question (default 0 to 10); without an answer the slider
 * stands at the minimum.
 */
public class SeekBarInputContentProvider extends AbstractSurveyElementContentProvider<Integer> {

	private int min;
	private int max;

	public SeekBarInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		// The bounds are read again on each model initialization, before the response that is
		// shown within them.
		min = bound(true, 0);
		max = bound(false, 10);
		Integer response = null;
		String text = data.getSurveyElementResponseText();
		if (text != null && text.length() > 0) {
			try {
				// Parsed as a float and rounded; e.g. "7.5" gives 8, and text that cannot be
				// parsed leaves no answer.
				response = Math.round(Float.parseFloat(text.trim()));
			} catch (NumberFormatException e) {
				response = null;
			}
		}
		data.setResponse(response);
	}

	private int bound(boolean minimum, int defaultValue) {
		if (!(data.getSurveyElement() instanceof BQuestion)) {
			return defaultValue;
		}
		BQuestion question = (BQuestion) data.getSurveyElement();
		// Only a BQuestion carries bounds; a missing bound or one that cannot be parsed takes the
		// default, e.g. a max of "12.4" gives 12.
		String value = minimum ? (question.hasMinvalue() ? question.getMinvalue() : null)
				: (question.hasMaxvalue() ? question.getMaxvalue() : null);
		try {
			return value != null ? Math.round(Float.parseFloat(value.trim())) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 1;
	}

	@Override
	protected int getResponseViewType(int position) {
		return 302;
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		SeekBarInputViewHolder holder = (SeekBarInputViewHolder) viewHolder;
		holder.setRange(min, max);
		// Without an answer the slider is placed at min, but no value is stored.
		holder.setValue(data.getResponse() != null ? data.getResponse() : min);
		holder.setEnabled(!disableResponseSection());
	}

	@Override
	protected void onResponseProgressChanged(int position, SeekBar seekBar, int progress, boolean fromUser) {
		// Every progress update is stored, whether or not fromUser is set, and clears the coded
		// answers.
		data.setResponse(progress);
		deselectCodedAnswers();
		notifyResponseItemChanged(0);
	}

	@Override
	protected void onResponseStopTrackingTouch(int position, SeekBar seekBar) {
		// The reaction fires once per drag, when the touch is released, not on every step.
		triggerReaction();
	}

	@Override
	protected void resetChoiceForCoding(boolean codedAnswerSelected) {
		data.setResponse(null);
		notifyResponseItemChanged(0);
	}

	@Override
	protected void prepareSurveyElementResponse() {
		// Null, meaning no answer, is written as an empty string.
		data.getSurveyElement().getResponse().setResponseText(data.getResponse() != null ? String.valueOf(data.getResponse()) : "");
	}
}
