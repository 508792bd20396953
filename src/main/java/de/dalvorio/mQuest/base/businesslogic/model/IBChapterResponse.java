package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

/**
 * Response of a chapter overview: the selected chapter choice.
 */
public interface IBChapterResponse extends ISurveyElementResponse
{
	void setSurveyElementId(int surveyElementId);
}
