package de.dalvorio.mQuest.core.adaptor;

/**
 * The media functions that depend on the device.
 */
public interface IMediaDeviceSpecificInterface {

	/**
	 * @return the directory media response files are stored in
	 */
	String getMediaStorage();

	/**
	 * Stops and releases a running audio recorder.
	 */
	void closeAudioRecorder();
}
