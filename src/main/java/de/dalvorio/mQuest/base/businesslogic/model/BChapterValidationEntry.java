package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;

public class BChapterValidationEntry implements Serializable{
	/**
	 * Fixed at 1L, so the serialized form stays readable only while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * -1 marks an unset id. The default constructor leaves all three ids at -1.
	 */
	private int currentValidatedChpId=-1,curReworkedChapter=-1,nextIdAfterValidation=-1;

	/**
	 * Constructor with parameterized values
	 * 
	 * @param nextIdAfterValidation
	 * @param currentValidatedChpId
	 */
	public BChapterValidationEntry(int nextIdAfterValidation, int currentValidatedChpId) {
		// The reworked chapter stays -1 here.
		this.nextIdAfterValidation = nextIdAfterValidation;
		this.currentValidatedChpId = currentValidatedChpId;
	}

	/**
	 * default constructor
	 */
	public BChapterValidationEntry() {
		this(-1,-1);
	}

	/**
	 * @return the nextIdAfterValidation
	 */
	public int getNextIdAfterValidation() {
		return nextIdAfterValidation;
	}

	/**
	 * @return the currentValidatedChpId
	 */
	public int getCurrentValidatedChpId() {
		return currentValidatedChpId;
	}
	
	/**
	 * @return the curReworkedChapter
	 */
	public int getCurrentEditedChapter() {
		return curReworkedChapter;
	}
	
	
	/**
	 * set chapter Id which is being reworked
	 * @param curReworkedChapter
	 */
	public void setCurReworkedChapter(int curReworkedChapter) {
		this.curReworkedChapter = curReworkedChapter;
	}
	/**
	 * @return the curReworkedChapter
	 */
	public int getCurReworkedChapter() {
		return curReworkedChapter;
	}

	/**
	 * set the Id of question/chapter to be traversed after
	 * validation
	 * @param nextIdAfterValidation
	 */
	public void setNextIdAfterValidation(int nextIdAfterValidation) {
		this.nextIdAfterValidation = nextIdAfterValidation;
	}

	/**
	 * Set the current chapter which got validated
	 * @param currentValidatedChpId
	 */
	public void setCurrentValidatedChpId(int currentValidatedChpId) {
		this.currentValidatedChpId = currentValidatedChpId;
	}
}
