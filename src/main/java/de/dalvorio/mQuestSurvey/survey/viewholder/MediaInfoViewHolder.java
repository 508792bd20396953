/*
 * Row that shows the recording or playback time of an audio question as minutes and seconds.
 * Recording may also show a set maximum after a slash.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import de.dalvorio.mQuestSurvey.R;

/**
 * Recording or playback time of an audio question (times in milliseconds).
 */
public class MediaInfoViewHolder extends AbstractViewHolder {

	private final TextView infoText;
	/**
	 * 0 means no maximum, so the recording time is shown alone.
	 */
	private int maxRecordingDuration = 0;

	public MediaInfoViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		infoText = itemView.findViewById(R.id.media_info_text);
	}

	public void setPlaybackDuration(int duration) {
		infoText.setText(format(duration));
	}

	public void setRecordingDuration(int duration) {
		// With a maximum of 120000 ms, a duration of 65000 ms shows "1:05 / 2:00"; with a maximum
		// of 0 it shows "1:05".
		infoText.setText(maxRecordingDuration > 0 ? format(duration) + " / " + format(maxRecordingDuration) : format(duration));
	}

	public void setMaxRecordingDuration(int maxDuration) {
		this.maxRecordingDuration = maxDuration;
	}

	/**
	 * Milliseconds are cut down to whole seconds: 75500 ms gives 75 s, shown as "1:15". The
	 * minutes are not capped, so 3600000 ms shows "60:00"; Locale.ROOT keeps the digits ASCII.
	 */
	private static String format(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void setEnabled(boolean enabled) {
		infoText.setEnabled(enabled);
	}
}
