/*
 * Keeps a single-choice answer as the index of the selected direct choice, or null when nothing is
 * selected. The index is seeded from the choices' own selected flags. A click replaces it, clears
 * coded answers, enables the additional text input and triggers the reaction. Choice rows are
 * bound as disabled whenever the response section is disabled.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.View;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChoiceInputViewHolder;

public class SingleChoiceContentProvider extends
		AbstractChoiceInputContentProvider<Integer> {

	public SingleChoiceContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initChoiceModel() {
		Integer response = null;

		// The first choice flagged as selected wins and the loop stops there, so any later
		// selected choices are ignored; with no selected choice the response stays null.
		for (int i = 0; i  < getDirectChoiceAnswers().size(); i++){
			IChoice answer_i= getDirectChoiceAnswers().get(i);
			if (answer_i.isSelected()){
				response = i;
				break;
			}
		}

		data.setResponse(response);
	}

	@Override
	protected void bindChoiceAnswerAtPosition(int position,
			AbstractViewHolder holder) {
		super.bindChoiceAnswerAtPosition(position, holder);
		((ChoiceInputViewHolder) holder).setEnabled(!super.disableResponseSection());
	}

	@Override
	protected int getResponseViewType(int position) {
		return 401;
	}

	@Override
	protected void invalidateResponseSection() {
		super.invalidateResponseSection();
		notifyUpdateContentExceptText();
	}

	@Override
	protected boolean isChoiceSelected(int position) {
		// The null check is needed because an unanswered question stores null rather than an
		// index.
		return data.getResponse() != null && data.getResponse().intValue() == position;
	}

	@Override
	protected void resetChoiceForCoding(boolean currentSurveyElement) {
		data.setResponse(null);
	}

	@Override
	protected void onResponseItemClicked(int position, View clickedView) {
		// The clicked row position is stored directly as the response, so positions and choice
		// indices must stay aligned.
		data.setResponse(position);

		deselectCodedAnswers();
		setAddtionalTextInputEnabled(true);
		triggerReaction();
	}

	@Override
	public boolean canQuickClick() {
		return true;
	}

}
