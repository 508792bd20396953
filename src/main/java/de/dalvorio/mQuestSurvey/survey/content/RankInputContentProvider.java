/*
 * Ranks the element's choices by the order of the user's clicks. The choices, without the coded
 * answers, are loaded into a list, and the working response holds indices into that list in rank
 * order, seeded from the selected choices stored in the element. Row 0 is a hint; row n shows
 * choice n-1 with its rank. prepareSurveyElementResponse marks exactly the ranked choices as
 * selected and stores them in rank order.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.RankInfoViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.RankViewHolder;

/**
 * Ranking question (type 7): a hint row (602), then one row per choice (601). A click gives a
 * choice the next free rank, a second click takes its rank back (the later ones move up). The
 * response lists the choice indices in the order of their ranks; the element gets the ranked
 * choices in that order as its selected choices.
 */
public class RankInputContentProvider extends AbstractSurveyElementContentProvider<List<Integer>> {

	private final List<IChoice> choices = new ArrayList<>();

	public RankInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		choices.clear();
		if (data.getSurveyElement().getChoices() != null) {
			Collections.addAll(choices, data.getSurveyElement().getChoices());
		}
		// coded answers have their own rows
		if (data.getSurveyElement() instanceof IQuestion && ((IQuestion) data.getSurveyElement()).getCodedAnswers() != null) {
			// Coded answers are removed by equals, so every index below refers to a choice's
			// position among the other choices.
			choices.removeAll(Arrays.asList(((IQuestion) data.getSurveyElement()).getCodedAnswers()));
		}
		List<Integer> ranking = new ArrayList<>();
		IChoice[] selected = data.getSurveyElement().getResponse() != null
				? data.getSurveyElement().getResponse().getSelectedChoices() : null;
		for (int i = 0; selected != null && i < selected.length; i++) {
			int index = choices.indexOf(selected[i]);
			// Stored selections keep their stored order; unknown, unselected or repeated choices
			// are skipped. E.g. choices [A, B, C] with stored [B, A] give the ranking [1, 0].
			if (index >= 0 && selected[i].isSelected() && !ranking.contains(index)) {
				ranking.add(index);
			}
		}
		data.setResponse(ranking);
	}

	@Override
	protected int getResponseSectionViewCount() {
		// One hint row plus one row per choice.
		return 1 + choices.size();
	}

	@Override
	protected int getResponseViewType(int position) {
		return position == 0 ? 602 : 601;
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		if (position == 0) {
			((RankInfoViewHolder) viewHolder).setText(i18n("VALIDATION_ERROR_NOT_ALL_RANKS"));
		} else {
			RankViewHolder holder = (RankViewHolder) viewHolder;
			holder.setText(getHtmlText(choices.get(position - 1).getText()));
			// The rank is the 1-based place in the response; indexOf gives -1 for an unranked
			// choice, so it shows rank 0. E.g. response [2, 0]: choice 2 shows 1, choice 0 shows
			// 2, choice 1 shows 0.
			holder.setRank(data.getResponse().indexOf(position - 1) + 1);
		}
		viewHolder.setEnabled(!disableResponseSection());
	}

	@Override
	protected void onResponseItemClicked(int position, View view) {
		if (position == 0) {
			return;
		}
		// Boxed so that remove(Object) removes the value and not the element at that index; e.g.
		// response [2, 0] and a click on choice 0 gives [2], so the later ranks move up.
		Integer choiceIndex = position - 1;
		if (!data.getResponse().remove(choiceIndex)) {
			data.getResponse().add(choiceIndex);
		}
		deselectCodedAnswers();
		// Every choice row is redrawn because removing one rank changes the ranks shown on the
		// others.
		notifyResponseItemRangeChanged(1, choices.size());
		// The reaction fires only once every choice has a rank.
		if (data.getResponse().size() == choices.size()) {
			triggerReaction();
		}
	}

	@Override
	protected void resetChoiceForCoding(boolean codedAnswerSelected) {
		data.getResponse().clear();
		notifyResponseItemRangeChanged(1, choices.size());
	}

	@Override
	protected void prepareSurveyElementResponse() {
		List<IChoice> ranked = new ArrayList<>();
		for (IChoice choice : choices) {
			// All choices are cleared first, so a choice that lost its rank is saved as not
			// selected.
			choice.setSelected(false);
		}
		for (Integer index : data.getResponse()) {
			IChoice choice = choices.get(index);
			choice.setSelected(true);
			ranked.add(choice);
		}
		// The order of the array is the rank order.
		data.getSurveyElement().getResponse().setSelectedChoices(ranked.toArray(new IChoice[0]));
	}
}
