/*
 * Row for a file question with a choose button and a delete button. Both buttons send their
 * clicks, with the row's position, to onItemClicked.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuestSurvey.R;

/**
 * File question: choose a file, delete the chosen one.
 */
public class FileInputViewHolder extends AbstractViewHolder implements View.OnClickListener {

	private final Button chooseButton;
	private final Button deleteButton;

	public FileInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		chooseButton = itemView.findViewById(R.id.filechooser_button_dialog);
		deleteButton = itemView.findViewById(R.id.filechooser_delete_button);
		setupButton(chooseButton);
		setupButton(deleteButton);
		chooseButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * The delete button is switched on its own; setEnabled touches only the choose button.
	 */
	public void setDeleteEnabled(boolean enabled) {
		deleteButton.setEnabled(enabled);
	}

	@Override
	public void setEnabled(boolean enabled) {
		chooseButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler; the listener tells them apart by the view passed on.
		eventListener.onItemClicked(getAdapterPosition(), v);
	}
}
