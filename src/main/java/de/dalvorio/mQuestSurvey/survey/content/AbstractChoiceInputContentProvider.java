package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChoiceInputViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base implementation for a content provider with a response section that is
 * visualised with choice items.
 */
public abstract class AbstractChoiceInputContentProvider<T> extends AbstractSurveyElementContentProvider<T> {

	private List<IChoice> directChoiceAnswers;

	/**
	 * Subclasses need to call this constructor!!!!!
	 * 
	 * @param data
	 *            the {@link ISurveyElement} which should be used
	 *            for further reference
	 */
	public AbstractChoiceInputContentProvider(ISurveyElement data) {
		super(data);
	}

	/**
	 * Has to be implemented by subclasses to initialise the model of this
	 * content provider
	 */
	protected abstract void initChoiceModel();
	
	/**
	 * Final so that the coded-answer filtering cannot be skipped. initChoiceModel runs last, so
	 * subclasses can rely on getDirectChoiceAnswers being filled there.
	 */
	@Override
	protected final void initResponseSectionModel() {
		// A fresh list on every call, so a repeated init does not append the same choices twice.
		// If getChoices() is null the list stays empty and the section has no rows.
		directChoiceAnswers = new ArrayList<IChoice>();

		if (data.getSurveyElement().getChoices() != null) {
			Collections.addAll(directChoiceAnswers, data.getSurveyElement().getChoices());

			// If we are dealing with a question
			if(QuestionType.isSurveyElementOfTypeQuestion(data.getSurveyElement().getType())) {
				// Removal uses equals and drops one occurrence per coded answer. The remaining
				// choices shift down, so all positions refer to the reduced list, not to
				// getChoices().
				if (((IQuestion)data.getSurveyElement()).getCodedAnswers() != null)
					// remove all answer choices which are also coded answers for this question
					for (IBChoiceAnswer codedAnswer : ((IQuestion)data.getSurveyElement()).getCodedAnswers())
						directChoiceAnswers.remove(codedAnswer);
			}
		}
		
		//init further datamodel for the choices
		initChoiceModel();
	}

	/**
	 * Returns the field itself, so changes made through it change the row count and the binding.
	 * It is null until initResponseSectionModel has run.
	 */
	protected List<IChoice> getDirectChoiceAnswers() {
		return directChoiceAnswers;
	}

	@Override
	protected int getResponseSectionViewCount() {
		return directChoiceAnswers.size();
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		bindChoiceAnswerAtPosition(position, viewHolder);
	}

	/**
	 * Binds the model of a choice in the response section at a specific
	 * position to the given {@link AbstractViewHolder} corresponding 
	 * to a choice item.
	 * 
	 * @param position 
	 * 			the position of the model to be bound
	 * @param viewHolder
	 * 			the viewHolder to bind the model to
	 */
	protected void bindChoiceAnswerAtPosition(int position, AbstractViewHolder viewHolder) {
		ChoiceInputViewHolder choiceVH = (ChoiceInputViewHolder) viewHolder;
		choiceVH.setChoiceText(getHtmlText(directChoiceAnswers.get(position).getText()));
		choiceVH.setChecked(isChoiceSelected(position));
		choiceVH.setEnabled(!super.disableResponseSection());
	}
	

	/**
	 * Determines if the choice anser at the given position in the response
	 * section is selected. The implementation has to compare the choice anser
	 * positions with the response settings to make sure the choice gets
	 * highlighted on binding.
	 * 
	 * @param position
	 *            index of the choice anser
	 * @return true if the choice answer matches the response of the given
	 *         data
	 * 			this content provider holds
	 */
	protected abstract boolean isChoiceSelected(int position);

	@Override
	protected void prepareSurveyElementResponse() {
		// persists the selection of the choices
		for(int i = 0; i < directChoiceAnswers.size(); i++) {
			// Writes the current selection state onto every choice object, so that the flags match
			// isChoiceSelected at the moment of saving.
			directChoiceAnswers.get(i).setSelected(isChoiceSelected(i));
		}
		// All direct choices are handed over, selected or not; the flags set above tell them
		// apart.
		IChoice[] selectedChoices = directChoiceAnswers.toArray(new IChoice[0]);
		data.getSurveyElement().getResponse().setSelectedChoices(selectedChoices);
	}
}
