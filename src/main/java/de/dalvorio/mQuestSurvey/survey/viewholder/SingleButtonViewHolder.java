/*
 * Binds a row with one button whose text and left icon the caller sets. It starts with an edit
 * icon and reports clicks, with the adapter position, to the shared event listener.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuestSurvey.R;

public class SingleButtonViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private final Button button;

    public SingleButtonViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);

        button = itemView.findViewById(R.id.survey_single_button);
        button.setOnClickListener(this);
        super.setupButtonWithLeftIcon(button, R.drawable.ic_baseline_edit_36);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setButtonText(String text){
        button.setText(text);
    }

    /**
     * Replaces the default edit icon through the same left-icon setup used in the constructor.
     */
    public void setIcon(int iconId){
        super.setupButtonWithLeftIcon(button, iconId);
    }

    @Override
    public void onClick(View view) {
        eventListener.onItemClicked(getAdapterPosition(), view);
    }
}
