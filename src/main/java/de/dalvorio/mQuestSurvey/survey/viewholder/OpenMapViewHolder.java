/*
 * Binds a map-location row with a styled open-map button, a status label, a text field for the
 * chosen location and a reset button. The constructor styles the open-map button in code: dp
 * padding converted to pixels, a white background, a localized dark-gray label and a map icon.
 * Both buttons send their clicks, with the adapter position, to the shared event listener. The
 * caller fills the label and the field through setStatusLabel and setSelection.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

public class OpenMapViewHolder extends AbstractViewHolder implements View.OnClickListener {
    public TextView statusLabel;
    public View fancyButton;
    public EditText selectedLocation;
    public ImageButton resetSelectionButton;

    public OpenMapViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        statusLabel = itemView.findViewById(R.id.map_select_status);
        fancyButton = itemView.findViewById(R.id.map_select_open_map_button);
        // Padding
        int horizontal = (int)Screen.dpToPixel(16, itemView.getContext());
        int vertical = (int)Screen.dpToPixel(12, itemView.getContext());
        fancyButton.setPadding(horizontal, vertical, horizontal, vertical);
        // Background
        Drawable white = itemView.getContext().getDrawable(R.drawable.mq_fancy_white_background);
        fancyButton.setBackground(white);
        // Label
        TextView fancyButtonLabel = fancyButton.findViewById(R.id.fancy_button_label);
        fancyButtonLabel.setText(I18NTexts.getI18NText("LOCATION_SELECT_OPEN_MAP"));
        fancyButtonLabel.setTextColor(Color.DKGRAY);
        // Icon
        ImageView fancyButtonIcon = fancyButton.findViewById(R.id.fancy_button_icon);
        Drawable icon = itemView.getContext().getDrawable(R.drawable.outline_map_24);
        fancyButtonIcon.setImageDrawable(icon);
        // Events
        fancyButton.setOnClickListener(this);

        selectedLocation = itemView.findViewById(R.id.map_select_selection);

        resetSelectionButton = itemView.findViewById(R.id.map_select_reset_selection);
        resetSelectionButton.setOnClickListener(this);
    }

    public void setStatusLabel(String text) {
        statusLabel.setText(text);
    }

    public void setSelection(String text) {
        selectedLocation.setText(text);
    }

    /**
     * Only the open-map button follows the flag; the reset button and the location field keep
     * their current state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        fancyButton.setEnabled(enabled);
    }

    /**
     * Shared by the open-map and reset buttons; the listener tells them apart by the view passed
     * in.
     */
    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(getAdapterPosition(), v);
    }
}
