/*
 * Keeps a multiple-choice answer as a set of selected choice indices, filled from each direct
 * choice's selected flag, and maps adapter positions either to an optional toggle header or to
 * choice rows. When the header is shown it takes position 0, so every choice position is shifted
 * down by one before binding or selecting. A choice click toggles one index, and a header click
 * selects every non-single-answer choice or clears them all. Single-answer choices exclude all
 * others, and clicks are ignored while a coded answer is selected.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.View;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiChoiceContentProvider extends AbstractChoiceInputContentProvider<Set<Integer>> {

	private static final int MCMS_HEADER_START_INDEX = 0;
	private static final int MCMS_HEADER_VIEW_COUNT = 1;

	public MultiChoiceContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	// region init
	@Override
	protected void initChoiceModel() {
		// Indices are positions in getDirectChoiceAnswers(); selection, toggling and single-answer
		// checks all use the same indexing.
		Set<Integer> checkedItems = new HashSet<>();
		for (int i = 0; i < getDirectChoiceAnswers().size(); i++) {
			if(getDirectChoiceAnswers().get(i).isSelected())
				checkedItems.add(i);
		}

		data.setResponse(checkedItems);
	}

	// endregion

	// region Adapter View Data
	private boolean shouldShowMCMSHeader() {
		IMQuestPropertiesDAO props = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		// question type 2 is multiple choice
		final boolean isMCMS = this.data.getSurveyElement().getType() == 2;

		// The header needs question type 2 and then either the element property, read with default
		// false, or the global configuration flag.
		return isMCMS && (
				this.getElementProperty(MQuestPropertyKeys.CLIENT_QUESTION_MCMS_SHOW_TOGGLE, false)
				|| props.getBoolean(MQuestConfigurationKeys.SHOW_TOGGLE_ON_MCMS, true, true));
	}

	private int getViewTypeForPosition(int position) {
		// With the header shown, only position 0 gets view type 403; every other position, and
		// every position when the header is hidden, is a choice row of type 501.
		if (this.shouldShowMCMSHeader() && position >= MCMS_HEADER_START_INDEX && position < MCMS_HEADER_START_INDEX + MCMS_HEADER_VIEW_COUNT) {
			// MCMS toggle header
			return 403;
		}
		// choice input
		return 501;
	}

	@Override
	protected int getResponseViewType(final int position) {
		return getViewTypeForPosition(position);
	}

	@Override
	protected int getResponseSectionViewCount() {
		// The header adds exactly one row to the parent's count of choice rows.
		return super.getResponseSectionViewCount() + (shouldShowMCMSHeader() ? 1 : 0);
	}

	@Override
	protected void bindViewInResponseSectionAt(final int position, final AbstractViewHolder viewHolder) {
		final int viewType = getViewTypeForPosition(position);
		if (viewType == 501) {
			// Subtracts the header row so that position 1 binds choice 0; the header row is not
			// bound by the parent but still receives the enabled state below.
			super.bindViewInResponseSectionAt(position - (shouldShowMCMSHeader() ? 1 : 0), viewHolder);
		}
		viewHolder.setEnabled(!super.disableResponseSection());
	}
	// endregion

	//region coded answer
	@Override
	protected boolean isChoiceSelected(int choiceIndex) {
		return data.getResponse() != null && data.getResponse().contains(choiceIndex);
	}

	@Override
	protected void resetChoiceForCoding(boolean disableTextInputOnCodingWithSubOptions) {
		data.getResponse().clear();
	}

	//region Interaction
	@Override
	protected void onResponseItemClicked(final int position, final View v) {
		if(!data.isCodedAnswerSelected()) {
			if (v.getId() == R.id.choice_input_container){
				onChoiceSelected(position - (shouldShowMCMSHeader() ? 1 : 0));
				// A direct choice click drops any coded answer and re-enables the additional text
				// input.
				deselectCodedAnswers();
				setAddtionalTextInputEnabled(true);
			} else if (v.getId() == R.id.mcms_toggle) {
				toggleAnswers();
			}

			// Refresh and reaction run after both kinds of click.
			notifyUpdateContentExceptText();
			triggerReaction();
		}
	}

	private void toggleAnswers() {
		int amountOfSingleAnswers = 0;
		for (final IChoice choice : this.getDirectChoiceAnswers()) {
			if (choice.isSingleAnswer()) {
				amountOfSingleAnswers++;
			}
		}
		// Example: five choices, one of them single-answer; with four indices selected the click
		// clears them all, otherwise it adds the four regular indices and removes the
		// single-answer one.
		if (this.data.getResponse().size() == getDirectChoiceAnswers().size() - amountOfSingleAnswers) {
			this.data.getResponse().clear();
		} else {
			for (int index = 0; index < getDirectChoiceAnswers().size(); index++) {
				if (this.isSingleAnswerChoiceAtIndex(index))
					this.data.getResponse().remove(index);
				else {
					this.data.getResponse().add(index);
				}
			}
		}
	}

	protected void onChoiceSelected(int position) {

		// The state is read before toggling, because the branch below depends on whether this
		// click selected or deselected.
		boolean choiceWasSelectedBefore = isChoiceSelected(position);

		if(choiceWasSelectedBefore)
			data.getResponse().remove(position);
		else
			data.getResponse().add(position);

		// Example: choices 0 and 1 regular, 2 single-answer, response {0,1}; clicking 2 adds it
		// and clearOthers leaves {2}; clicking 0 next adds it and clearSingleAnswers removes 2,
		// leaving {0}.
		if(this.isSingleAnswerChoiceAtIndex(position) && !choiceWasSelectedBefore) {
			clearOthers(position);
		} else {
			this.clearSingleAnswers();
		}
	}

	private void clearOthers(final int position) {
		// Copies the response minus the clicked index and removes that copy, so only the clicked
		// index stays.
		final Set<Integer> choicesToKeep = new HashSet<>(data.getResponse());
		choicesToKeep.remove(position);
		data.getResponse().removeAll(choicesToKeep);
	}

	private void clearSingleAnswers() {
		// Single-answer indices are collected first and removed afterwards, since removing from
		// the set while iterating it would throw ConcurrentModificationException.
		final Set<Integer> singleAnswerChoices = new HashSet<>();
		for (final Integer index : data.getResponse()) {
			if (this.isSingleAnswerChoiceAtIndex(index)) {
				singleAnswerChoices.add(index);
			}
		}
		data.getResponse().removeAll(singleAnswerChoices);
	}

	private boolean isSingleAnswerChoiceAtIndex(int index) {
		final List<IChoice> choices = this.getDirectChoiceAnswers();
		// Indices outside the choice list count as not single-answer instead of throwing.
		return (index < 0 || index >= choices.size()) ? false : choices.get(index).isSingleAnswer();
	}
	//endregion
}
