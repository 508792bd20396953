/*
 * Holds a capture-location button and an edit-location button. Each is set up with a ripple
 * background, state text colors and an icon above its text. Clicks on either button go to
 * onItemClicked with the adapter position and the clicked view, and the view tells the two buttons
 * apart.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuestSurvey.R;

public class GPSInputViewHolder extends AbstractViewHolder implements View.OnClickListener {

    public Button captureButton;

    public Button editButton;

    /**
     * base constructor
     *
     * @param itemView      the container view
     * @param eventListener for event notification
     */
    public GPSInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        captureButton = itemView.findViewById(R.id.gps_capture_location_button);
        captureButton.setOnClickListener(this);
        super.setupButtonWithTopIcon(captureButton, R.drawable.ic_outline_explore_36);

        editButton = itemView.findViewById(R.id.gps_edit_location_button);
        editButton.setOnClickListener(this);
        super.setupButtonWithTopIcon(editButton, R.drawable.ic_outline_edit_location_alt_36);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both buttons share one enabled state, so neither can be enabled on its own.
        captureButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(this.getAdapterPosition(), v);
    }
}
