package de.dalvorio.mQuestSurvey.survey.content;

import android.os.Bundle;
import android.view.View;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChapterNavigationViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * View order: preset iterations first, then the optional "add" item at index presetCount, then
 * dynamic iterations. After the add item, the view index is one higher than the choice index.
 */
public class DynamicChapterNavigationContentProvider extends AbstractChapterNavigationContentProvider {

	private int presetCount;
	
	public DynamicChapterNavigationContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initChoiceModel() {
		super.initChoiceModel();
		// Reset before counting so a repeated init does not add to the old count. The index
		// mapping relies on preset choices (types 10 and 12) coming first in choiceAnswers.
		presetCount = 0;
		for (int i = 0; i < choiceAnswers.size(); i++) {
			int chapterChoiceType = ((BChapterChoice) choiceAnswers.get(i)).getChapterChoiceType();
			if(isPresetChoiceType(chapterChoiceType)) {
				this.presetCount++;
			}
		}
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		return choiceAnswers.size() + (hasAddIterationItem() ? 1 : 0);
	}

	@Override
	protected void onResponseItemClicked(int position, View v) {
		if(isAddIterationItem(position)) {
			processCommand(22);
		} else {
			// Stores the choice index, not the view index.
			data.setResponse(getAbsolutePosition(position));
			processCommand(23);
		}
	}

	@Override
	protected boolean onResponseItemLongClicked(int atPosition, View v) {
		boolean consumeEvent = false;
		if(!super.disableResponseSection() && !isAddIterationItem(atPosition)) {
			// Preset iterations cannot be deleted. An info dialog is shown and the event is not
			// consumed.
			if(this.presetCount > 0 && atPosition < this.presetCount) {
				DialogFactory.displayOkDialog(getContext(), i18n("GENERIC_INFORMATION"), i18n("OVERVIEW_CHAPTER_CANNOT_DELETE_PRESET_ITERATION"), 4, null);
			} else {
				triggerDeleteDynamicIteration(atPosition);
				consumeEvent = true;
			}
		}
		return consumeEvent;
	}

	@Override
	protected void bindViewInResponseSectionAt(int atPosition, AbstractViewHolder holder) {
		ChapterNavigationViewHolder vHolder = (ChapterNavigationViewHolder) holder;
		int statusIconRes = 0;
		if(isAddIterationItem(atPosition)) {
			vHolder.setText(this.getHtmlText(i18n("ADD_COMMAND_LABEL")));
			vHolder.setChapterNavigationImage(R.drawable.outline_add_circle_outline_24);
			vHolder.setEnabled(!super.disableResponseSection());
			vHolder.setImageSize(42);
		} else {
			// Converted to the choice index before binding and looking up the chapter type.
			atPosition = getAbsolutePosition(atPosition);
			super.bindChoiceAnswerAtPosition(atPosition, holder);
			int chapterChoiceType = ((BChapterChoice) choiceAnswers.get(atPosition)).getChapterChoiceType();
			statusIconRes = getChapterStatusIconRes(chapterChoiceType);
			vHolder.setImageSize(36);
		}
		vHolder.setStatusIcon(statusIconRes);
	}
	
	/***********************************************************************************************************
	 ******** Handle iterations ********************************************************************************
	 ***********************************************************************************************************/

	
	/**
	 * Gets whether the view at the given position is the "Add Iteration"-element (placed after the preset iterations)
	 */
	private boolean isAddIterationItem(int atPosition) {
		return hasAddIterationItem() && atPosition == presetCount;
	}

	/**
	 * Gets whether the "Add Iteration"-element is present in the list (default: yes, switch off with property 
	 * [questioning_chapter_max_dynamic_iterations] == 0)
	 */
	private boolean hasAddIterationItem() {
		// The default -1 keeps the add item when the property is absent. Only 0 hides it.
		int maxCount = ElementPropertiesReader.getIntValue(data.getSurveyElement(), "questioning_chapter_max_dynamic_iterations", -1);
		return (maxCount != 0);
	}
	
	/**
	 * Gets the absolute iteration position by given actual position of view
	 */
	private int getAbsolutePosition(int atPosition) {
		// Example with presetCount 2 and the add item: view 3 maps to choice 2, view 1 stays choice 1.
		return (hasAddIterationItem() && atPosition >= presetCount) ? atPosition - 1 : atPosition;
	}
	
	/**
	 * Index of a view element that represents a certain iteration based on the position within the current iteration
	 * list.
	 */
	public int getViewIndex(int atPosition) {
		// Inverse of getAbsolutePosition: choice 2 maps to view 3, choice 1 stays view 1.
		return (hasAddIterationItem() && atPosition >= presetCount) ? atPosition + 1 : atPosition;
	}

	/**
	 * Asks for confirmation, then triggers deleting the iteration shown at the given view index.
	 * @param atPosition view index
	 */
	private void triggerDeleteDynamicIteration(final int atPosition) {
		// The choice is looked up now. The dialog callback uses the captured final id and view
		// index.
		final int iterationIndex = getAbsolutePosition(atPosition);
		IChoice choice = choiceAnswers.get(iterationIndex);
		final int iterationId = choice.getChoiceId();
		String iterationTitle = choice.getText();
		String message = i18n("OVERVIEW_CHAPTER_CONFIRM_DELETE_ITERATION") + "\n" + "\n" + iterationTitle;
		
		DialogFactory.displayYesOrNoDialog(
				getContext(), 
				i18n("GENERIC_CAUTION"), 
				message, 
				3,
    			new AbstractMQuestCommand(getContext()) {
                    @Override
                    public void runCmd() {
                    	Bundle args = new Bundle();
                        args.putInt("id", iterationId);
                        // "idx" carries the choice index of the iteration.
                        args.putInt("idx", iterationIndex);
                		DynamicChapterNavigationContentProvider.this.processCommand(29, args);
                    }
                }, null);
	}

	@Override
	protected void resetChoiceForCoding(boolean calculateCodes) {}
	
	private boolean isPresetChoiceType(int chapterChoiceType) {
		return chapterChoiceType == 10 
				|| chapterChoiceType == 12;
	}

	@Override
	protected int getResponseViewType(int atPosition) {
		return 106;
	}
}
