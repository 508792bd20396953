package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.IMediaDeviceSpecificInterface;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;

/**
 * The media functions of the Android device: media response files in the app's media folder, audio
 * recording by the {@link AudioIOController}.
 */
public class MediaDeviceSpecificAndroidImpl implements IMediaDeviceSpecificInterface {

	@Override
	public String getMediaStorage() {
		return AbstractEnvAdaptorFactory.getInstance().getMQuestMediaStoragePath();
	}

	@Override
	public void closeAudioRecorder() {
		AudioIOController.getInstance().stopRecording();
	}
}
