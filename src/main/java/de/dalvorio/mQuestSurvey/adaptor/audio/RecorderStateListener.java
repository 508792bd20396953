package de.dalvorio.mQuestSurvey.adaptor.audio;

/**
 * Told whenever {@link AudioIOController} starts or stops recording any file.
 */
public interface RecorderStateListener {

	void onRecordingStarted();

	void onRecordingStopped();
}
