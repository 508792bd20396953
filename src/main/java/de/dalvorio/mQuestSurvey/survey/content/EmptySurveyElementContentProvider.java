/*
 * Provider with an empty response section: it has zero rows, builds no model, binds nothing and
 * writes nothing back to the element.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;

/**
 * An element without input (unknown type, or a text only): shows the text and writes no response.
 */
public class EmptySurveyElementContentProvider extends AbstractSurveyElementContentProvider<Void> {

	public EmptySurveyElementContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
	}

	@Override
	protected int getResponseSectionViewCount() {
		// The response section takes no rows in the list, and nothing in this class reads or sets
		// a response.
		return 0;
	}

	@Override
	protected int getResponseViewType(int position) {
		return 0;
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
	}

	@Override
	protected void prepareSurveyElementResponse() {
	}

	@Override
	protected void resetChoiceForCoding(boolean codedAnswerSelected) {
	}
}
