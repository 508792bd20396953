package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;
import java.util.Vector;

/**
 * Stack of the chapter validations of a result. The entry added last is the active one; it is
 * removed again when its chapter has been validated.
 */
public class BChapterValidation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Vector<BChapterValidationEntry> entries = new Vector<BChapterValidationEntry>();

	public BChapterValidation() {
		super();
	}

	/**
	 * @return the validation added last, or null if there is none
	 */
	public BChapterValidationEntry getActiveValidation() {
		return entries.isEmpty() ? null : entries.lastElement();
	}

	public boolean hasActiveValidations() {
		return !entries.isEmpty();
	}

	/**
	 * Removes the active validation, so the one added before it becomes active again.
	 */
	public void removeCurrentChapterValidation() {
		if (!entries.isEmpty()) {
			entries.removeElementAt(entries.size() - 1);
		}
	}

	/**
	 * Adds a validation which becomes the active one.
	 * 
	 * @param nextIdAfterValidation
	 *            element to continue with after the validation
	 * @param currentValidatedChpId
	 *            chapter that is validated
	 */
	public void addChapterValidationEntry(int nextIdAfterValidation, int currentValidatedChpId) {
		entries.addElement(new BChapterValidationEntry(nextIdAfterValidation, currentValidatedChpId));
	}
}
