/*
 * Models one answer option of a question as a mutable bean. It holds identity (its own id, the
 * owning question id and a code), display data (text, image path, coordinates, attachment and an
 * extra string) and flags for selection, single answer, fixed position and missing. The
 * seven-argument constructor fills the core fields and leaves the display attributes and the
 * fixed-position and missing flags at their defaults.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;

import java.io.Serializable;

/**
 * Choice answer of a question: id, code, text, selection and display attributes.
 */
public class BChoiceAnswer implements IBChoiceAnswer, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both ids start at -1 until the constructor or the setters assign them.
	 */
	private int choiceAnswerId = -1;
	private int questionId = -1;
	private String code = null;
	private String text = null;
	private boolean selected = false;
	private boolean singleAnswer = false;
	private boolean fixedPosition = false;
	private boolean missing = false;
	private String attachment = null;
	/**
	 * Null until set, and stored by reference, so the getter returns the same array the caller
	 * passed in.
	 */
	private int[] coordinates = null;
	private String imagePath = null;
	private String more = null;

	public BChoiceAnswer() {
		super();
	}

	public BChoiceAnswer(int choiceAnswerId, int questionId, String code, String text, boolean selected,
			boolean singleAnswer, String more) {
		this.choiceAnswerId = choiceAnswerId;
		this.questionId = questionId;
		this.code = code;
		this.text = text;
		this.selected = selected;
		this.singleAnswer = singleAnswer;
		this.more = more;
	}

	/**
	 * Exposes choiceAnswerId under the name getChoiceId, while the matching setter is named
	 * setChoiceAnswerId.
	 */
	public int getChoiceId() {
		return choiceAnswerId;
	}

	public void setChoiceAnswerId(int choiceAnswerId) {
		this.choiceAnswerId = choiceAnswerId;
	}

	/**
	 * Returns questionId under the interface name getSurveyElementId, and setQuestionId is the
	 * matching setter.
	 */
	public int getSurveyElementId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSingleAnswer() {
		return singleAnswer;
	}

	public void setSingleAnswer(boolean singleAnswer) {
		this.singleAnswer = singleAnswer;
	}

	public boolean isFixedPosition() {
		return fixedPosition;
	}

	public void setFixedPosition(boolean fixedPosition) {
		this.fixedPosition = fixedPosition;
	}

	public boolean isMissing() {
		return missing;
	}

	public void setMissing(boolean missing) {
		this.missing = missing;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int[] getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(int[] coordinates) {
		this.coordinates = coordinates;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}
}
