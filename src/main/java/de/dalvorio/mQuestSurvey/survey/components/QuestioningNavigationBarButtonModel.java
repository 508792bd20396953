/*
 * Holds the settings of one navigation bar button in plain mutable fields with getters and
 * setters; nothing is checked, so null values are stored as given.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.view.View;

/**
 * One button of the navigation bar: icon (-42 for a text-only button), action, label, details and
 * content description.
 */
public class QuestioningNavigationBarButtonModel {

	/**
	 * Stays at this value until setIconResource is called, so a button whose icon is never set
	 * keeps the text-only value.
	 */
	private int iconResource = -42;
	private View.OnClickListener action;
	private String contentDescription;
	private String label;
	private String details;

	public int getIconResource() {
		return iconResource;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public View.OnClickListener getAction() {
		return action;
	}

	public void setAction(View.OnClickListener action) {
		this.action = action;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
