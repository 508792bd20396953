/*
 * Shows record, play and delete buttons for one video question row, each with a localized label
 * and a top icon. setState switches which buttons are visible. Every click is forwarded with the
 * button and the adapter position to the shared event listener, which decides what the click does.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class VideoInputViewHolder extends AbstractViewHolder implements View.OnClickListener {
 	
	public enum VideoInputState {
		READY_FOR_RECORDING, READY_FOR_PLAYBACK
	}

	private final Button recordButton;
	private final Button playButton;
	private final Button deleteButton;

	public VideoInputViewHolder(@NonNull View v, @NonNull ViewHolderEventListener eventListener) {
		super(v, eventListener);
		recordButton = (Button) v.findViewById(R.id.record_button);
		recordButton.setText(I18NTexts.getI18NText("MEDIA_START_RECORDING"));
		recordButton.setOnClickListener(this);
		super.setupButtonWithTopIcon(recordButton, R.drawable.outline_video_camera_back_42);
		
        playButton = (Button) v.findViewById(R.id.play_button);
		playButton.setText(I18NTexts.getI18NText("MEDIA_DISPLAY_IMAGE"));
		playButton.setOnClickListener(this);
		super.setupButtonWithTopIcon(playButton, R.drawable.outline_ondemand_video_42);
		
        deleteButton = (Button) v.findViewById(R.id.delete_button);
		deleteButton.setText(I18NTexts.getI18NText("MEDIA_DELETE"));
		deleteButton.setOnClickListener(this);
		super.setupButtonWithTopIcon(deleteButton, R.drawable.outline_delete_forever_42);

	}
	
	
	/**
	 * Record shows alone, or play and delete show together, never all three. state must not be
	 * null, since switching on a null enum throws NullPointerException.
	 */
	public void setState(VideoInputState state) {
		switch(state) {
		case READY_FOR_PLAYBACK:
			recordButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			break;
		case READY_FOR_RECORDING:
			recordButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Hidden buttons are enabled or disabled too, so the setting still holds after a later
	 * setState.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.recordButton.setEnabled(enabled);
		this.deleteButton.setEnabled(enabled);
		this.playButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

}
