/*
 * A choice that also reports a chapter choice type. The constants list the chapter completion
 * states used as type codes.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoice;

public interface IChapterChoice extends IChoice
{
	@Deprecated
	public final static int CHAPTER_CHOICE_TYPE_LEAVE_FORWARD = 1;
	@Deprecated
	public final static int CHAPTER_CHOICE_TYPE_LEAVE_BACKWARD = 2;
	/**
	 * The codes run from 3 to 13. Code 11 is not assigned, and the dynamic iteration codes are
	 * declared as 9 before 8.
	 */
	public final static int CHAPTER_CHOICE_TYPE_INCOMPLETE = 3, CHAPTER_CHOICE_TYPE_COMPLETE = 4,
			CHAPTER_CHOICE_TYPE_INCOMPLETED_ON_VALIDATION = 5, CHAPTER_CHOICE_TYPE_SEMI_COMPLETE = 6,
			CHAPTER_CHOICE_TYPE_PARTIAL_INCOMPLETE = 7,
			CHAPTER_CHOICE_TYPE_DYNAMIC_CHAPTER_ITERATION_COMPLETE = 9,
			CHAPTER_CHOICE_TYPE_DYNAMIC_CHAPTER_ITERATION_INCOMPLETE = 8,
            CHAPTER_CHOICE_TYPE_PRESET_CHAPTER_ITERATION_COMPLETE = 10,
            CHAPTER_CHOICE_TYPE_PRESET_CHAPTER_ITERATION_INCOMPLETE = 12,
            CHAPTER_CHOICE_TYPE_DYNAMIC_CHAPTER_ITERATION_OPEN = 13;

	/**
	 * Returns one type code for this choice; codes 1 and 2 are deprecated.
	 */
	public int getChapterChoiceType();

}
