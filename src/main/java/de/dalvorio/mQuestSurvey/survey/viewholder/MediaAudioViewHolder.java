/*
 * Binds an audio-recording survey row made of four buttons (record, play, stop, delete), each with
 * a localized label and a top icon. Every button sends its click, together with the row's adapter
 * position, to the shared event listener, which tells the buttons apart by the clicked view.
 * setState chooses which buttons are visible for the current recording or playback phase, and
 * setEnabled switches all four at once.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class MediaAudioViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private final Button recordButton;
    private final Button playButton;
    private final Button stopButton;
    private final Button deleteButton;

    /**
     * Looks up each button in itemView and calls it straight away, so the layout must contain all
     * four ids; a missing id gives a null button and the next call throws.
     */
    public MediaAudioViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);

        recordButton = itemView.findViewById(R.id.record_button);
        recordButton.setText(I18NTexts.getI18NText("MEDIA_START_RECORDING"));
        recordButton.setOnClickListener(this);
        setupButtonWithTopIcon(recordButton, R.drawable.outline_mic_42);

        playButton = itemView.findViewById(R.id.play_button);
        playButton.setText(I18NTexts.getI18NText("MEDIA_PLAY_AUDIO"));
        playButton.setOnClickListener(this);
        setupButtonWithTopIcon(playButton, R.drawable.outline_play_circle_42);

        stopButton = itemView.findViewById(R.id.media_stop);
        stopButton.setText(I18NTexts.getI18NText("MEDIA_STOP"));
        stopButton.setOnClickListener(this);
        setupButtonWithTopIcon(stopButton, R.drawable.outline_stop_circle_42);

        deleteButton = itemView.findViewById(R.id.delete_button);
        deleteButton.setText(I18NTexts.getI18NText("MEDIA_DELETE"));
        deleteButton.setOnClickListener(this);
        setupButtonWithTopIcon(deleteButton, R.drawable.outline_delete_forever_42);
    }

    /**
     * Applies the flag to all four buttons, including hidden ones. A later setState with
     * WAIT_FOR_RECORDING or RECORDING_DISABLED overrides the record button's flag, so the order of
     * the two calls decides its final state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * Shows only the buttons that fit the state and hides the rest with GONE so they take no
     * space; for example WAIT_FOR_PLAYBACK leaves only play and delete on screen.
     */
    public void setState(MediaAudioState state) {
        switch (state) {
            // Both active states share one layout in which only the stop button stays visible.
            case PLAYING:
            case RECORDING:
                stopButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            case WAIT_FOR_RECORDING:
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setEnabled(true);
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            case WAIT_FOR_PLAYBACK:
                playButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                break;
            case RECORDING_DISABLED:
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setEnabled(false);
                playButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(getAdapterPosition(), v);
    }


    public enum MediaAudioState {
        PLAYING,
        RECORDING,
        WAIT_FOR_RECORDING,
        WAIT_FOR_PLAYBACK,
        RECORDING_DISABLED
    }
}
