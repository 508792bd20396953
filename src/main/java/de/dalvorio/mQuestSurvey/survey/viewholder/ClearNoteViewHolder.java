/*
 * Offers one localized clear-note button whose clicks go to the event listener with the adapter
 * position. setupButton styles it with the ripple background and state text colors, and adds no
 * icon.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class ClearNoteViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private final Button clearButton;

    public ClearNoteViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        clearButton = itemView.findViewById(R.id.clearNote);
        clearButton.setText(I18NTexts.getI18NText("NOTE_CLEAR"));
        clearButton.setOnClickListener(this);
        super.setupButton(clearButton);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the button follows the enabled state.
        clearButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(this.getAdapterPosition(), v);
    }
}
