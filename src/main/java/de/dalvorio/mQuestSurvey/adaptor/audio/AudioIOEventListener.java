package de.dalvorio.mQuestSurvey.adaptor.audio;

/**
 * Follows one recording or playback of {@link AudioIOController}.
 */
public interface AudioIOEventListener {

	/**
	 * Called about once a second: playback position (or recorded time) and total duration in ms.
	 */
	void onUpdate(long position, long duration);

	/**
	 * The recording or playback has ended.
	 */
	void onCompletion();
}
