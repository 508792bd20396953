package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.IMediaDeviceSpecificInterface;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

/**
 * The device part of the media adaptor on Android: media files are kept in the app's media
 * directory, and the audio recorder is the app's {@link AudioIOController}.
 */
public class MediaDeviceSpecificAndroidImpl implements IMediaDeviceSpecificInterface {

	@Override
	public String getMediaStorage() {
		EnvAdaptorAndroidImpl env = (EnvAdaptorAndroidImpl) AbstractEnvAdaptorFactory.getInstance();
		return FilePersistence.getMediaDirectory(env.getApplicationContext());
	}

	/**
	 * Ends a recording that is still running.
	 */
	@Override
	public void closeAudioRecorder() {
		AudioIOController.getInstance().stopRecording();
	}
}
