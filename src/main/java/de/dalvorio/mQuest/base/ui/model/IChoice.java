package de.dalvorio.mQuest.base.ui.model;

/**
 * A choice of a survey element (answer option or chapter choice).
 */
public interface IChoice {

	int getChoiceId();

	int getSurveyElementId();

	String getText();

	void setText(String text);

	boolean isSelected();

	void setSelected(boolean selected);

	boolean isSingleAnswer();
}
