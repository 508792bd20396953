package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChapterNavigationViewHolder;

import java.util.List;

/**
 * A content provider which implements various aspects of a chapter navigation.
 * This {@link AbstractChoiceInputContentProvider} adds some custom logic to each
 * answer choice which is a navigation link to another chapter. Also, all answer
 * options are permanently selectable which make the list behave like a
 * navigation list. This implements a generic view, which can be used for all
 * three navigation list scenarios (on top, within chapter and at the end of a
 * chapter).
 *
 * @see AbstractChoiceInputContentProvider
 */
public abstract class AbstractChapterNavigationContentProvider extends AbstractChoiceInputContentProvider<Integer> {

	// data model
	protected List<IChoice> choiceAnswers;

	/**
	 * Android never hands out 0 as a resource id, so this value cannot clash with a real drawable.
	 */
	protected static final int NO_ICON = 0;

	public AbstractChapterNavigationContentProvider(ISurveyElement data) {
		super(data);
	}

	@Override
	protected void initChoiceModel() {
		choiceAnswers = getDirectChoiceAnswers();
	}

	/**
	 * Navigation choices may be selected all the time (as opposed to normal
	 * input choices where a previosuly selected choice may be deselected after
	 * confirming the response by touching another choice). Thus a choice which
	 * matches the previous selection (= last visit to this item) is also
	 * selected.
	 * 
	 * @param position
	 *            index of the choice answer
	 * @return true if the given navigation choice also matches the response
	 *         value
	 */
	@Override
	protected boolean isChoiceSelected(int position) {
		// The response is an Integer, so the null check must come first: comparing null with the
		// int position would unbox it and throw. With the check, == compares by value.
		return data.getResponse() != null && data.getResponse() == position;
	}

	@Override
	protected abstract int getResponseViewType(int position);

	@Override
	protected void bindChoiceAnswerAtPosition(int position, AbstractViewHolder viewHolder) {
		ChapterNavigationViewHolder navigationVH = (ChapterNavigationViewHolder) viewHolder;
		// Every direct choice answer of a navigation element must be a BChapterChoice, or this
		// cast throws ClassCastException.
		BChapterChoice navigationChoice = (BChapterChoice) choiceAnswers.get(position);

		navigationVH.setText(getHtmlText(navigationChoice.getText()));
		int icon = getChapterActionIconRes(navigationChoice.getChapterChoiceType());
		navigationVH.setChapterNavigationImage(icon);
	}

	/**
	 * @param chapterStatusId
	 *            a chapter choice type identifier
	 * @return the drawable resource of the corresponding image or {@link #NO_ICON} if no icon should be dislayed
	 */
	protected int getChapterStatusIconRes(int chapterStatusId) {
		int iconRes = NO_ICON;
		// Identifiers not listed here, for example 11 or any negative value, fall through to
		// NO_ICON.
		switch (chapterStatusId) {
			case 3:
			case 13:
				iconRes = R.drawable.round_assignment_24;
				break;
			case 4:
			case 9:
			case 10:
				iconRes = R.drawable.round_assignment_turned_in_24;
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
				iconRes = R.drawable.round_assignment_late_24;
				break;
			default:
				break;
		}
		return iconRes;
	}

	/**
	 * @param actionType
	 *            a chapter choice type identifier
	 * @return the drawable resource of the action image or {@link #NO_ICON} if no icon should be dislayed
	 */
	protected int getChapterActionIconRes(int actionType) {
		// This set of types is the same set that getChapterStatusIconRes maps to an image. Keep
		// both switches in sync, so that every row with a status image also shows the action
		// arrow.
		switch (actionType) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
				return R.drawable.selector_button_navigation_bar_next;
			default:
				return NO_ICON;
		}
	}

	@Override
	protected abstract void resetChoiceForCoding(boolean controls);

	/**
	 * Subset of the types that getChapterActionIconRes gives an image to: 8, 9, 10, 12 and 13
	 * only.
	 */
	protected boolean isDynamicIterationChoiceType(int actionType) {
		return (actionType == 10
				|| actionType == 12
				|| actionType == 9
				|| actionType == 8
				|| actionType == 13);
	}

}
