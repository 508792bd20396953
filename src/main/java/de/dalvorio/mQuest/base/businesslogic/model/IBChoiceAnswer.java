/*
 * Adds to the choice answer a selection setter and getters for fixed position, attachment,
 * coordinates, image path and missing flag.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

/**
 * Business-model choice answer of a question.
 */
public interface IBChoiceAnswer extends IChoiceAnswer
{
	void setSelected(boolean selected);

	boolean isFixedPosition();

	String getAttachment();

	int[] getCoordinates();

	String getImagePath();

	boolean isMissing();

	String getMore();
}
