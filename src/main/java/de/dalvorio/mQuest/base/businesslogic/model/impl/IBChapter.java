package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

/**
 * Business-model view of a chapter of a questionnaire.
 */
public interface IBChapter extends ISurveyElement
{
	int getChapterId();

	/**
	 * @return the id of the parent chapter
	 */
	int getParent();

	String getName();

	void setName(String name);

	String getText();

	void setText(String text);

	void setType(int type);

	boolean isChapteroverview();

	boolean isDynamicChapter();

	/**
	 * @return true if the chapter has to be completed
	 */
	boolean isComplete();

	boolean isRequiredMOutOfN();

	String getFilterExpression();

	String getDynamicChapterIterationPrefix();

	/**
	 * @return the permutation type of the chapter's children
	 */
	int getChapterpermutation();

	/**
	 * @return the number of children to ask (M out of N), -1 for all
	 */
	int getCount();

	BRotationSchedule getRotationsSchedule();

	void setChoices(IChoice[] choices);

	void setCommands(Hashtable<Integer, String> commands);

	void setResponse(IBChapterResponse response);
}
