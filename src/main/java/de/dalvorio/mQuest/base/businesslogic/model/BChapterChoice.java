/*
 * Mutable holder for one entry of a chapter overview, filled field by field through its setters;
 * no setter checks its value, so any int or null is stored as given.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * Choice of a chapter overview: one chapter (or dynamic iteration) with its state as choice
 * type.
 */
public class BChapterChoice implements IChapterChoice
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each id and the choice type start at -1 and keep it until the matching setter runs, so -1
	 * marks a value never set.
	 */
	private int choiceId = -1;
	private int chapterId = -1;
	private int chapterChoiceType = -1;
	private int surveyElementId = -1;
	/**
	 * The text, element properties and image path start as null and may stay null, so readers must
	 * allow for null.
	 */
	private String text = null;
	private String elementProperties = null;
	private String imagePath = null;
	/**
	 * A new choice starts unselected until setSelected is called.
	 */
	private boolean selected = false;

	public BChapterChoice() {
		super();
	}

	public int getChoiceId() {
		return choiceId;
	}

	public void setChoiceId(int choiceId) {
		this.choiceId = choiceId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getChapterChoiceType() {
		return chapterChoiceType;
	}

	public void setChapterChoiceType(int chapterChoiceType) {
		this.chapterChoiceType = chapterChoiceType;
	}

	public int getSurveyElementId() {
		return surveyElementId;
	}

	public void setSurveyElementId(int surveyElementId) {
		this.surveyElementId = surveyElementId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getElementProperties() {
		return elementProperties;
	}

	public void setElementProperties(String elementProperties) {
		this.elementProperties = elementProperties;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A chapter choice never excludes the others.
	 */
	public boolean isSingleAnswer() {
		// The result is fixed and does not depend on any field of the choice.
		return false;
	}
}
