/*
 * A row with no controls of its own; enabling it only toggles the row's root view.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;

/**
 * A row without controls.
 */
public class SeparatorViewHolder extends AbstractViewHolder {

	public SeparatorViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		itemView.setEnabled(enabled);
	}
}
