package de.dalvorio.mQuest.base.ui.model;

/**
 * A coded answer option of a question.
 */
public interface IChoiceAnswer extends IChoice {

	String getCode();

	int[] getCoordinates();
}
