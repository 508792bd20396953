/*
 * Records and plays back an audio answer, using a media-file path as the response model.
 * initResponseSectionModel builds that path from the questionnaire name, media variable name and
 * record result id. Recording, playback, stop and delete all go through the shared
 * AudioIOController, keyed by the path. The two response views, media info and controls, are
 * rebound from the controller's state whenever clicks or controller callbacks call
 * notifyUpdateContentExceptText. Recording starts only after RECORD_AUDIO permission is granted,
 * navigation is blocked while this path records, and prepareSurveyElementResponse stores the file
 * extension as the response text when a record exists.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.view.View;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOEventListener;
import de.dalvorio.mQuestSurvey.adaptor.audio.RecorderStateListener;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.MediaAudioViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.MediaInfoViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioInputContentProvider extends
		AbstractSurveyElementContentProvider<String> implements
		AudioIOEventListener, RecorderStateListener {

	// Response section layout: one audio info view followed by the audio controls view
	private static final int AUDIO_INFO_START_INDEX = 0;
	/**
	 * Index 0 holds the info view and index 1 the audio controls, giving a section count of 2.
	 */
	private static final int AUDIO_INFO_VIEW_COUNT = 1;

	private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(AudioInputContentProvider.class.getName());

	public AudioInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	public void onStart() {
		// Registered here and removed in onStop, so recorder events reach this provider only while
		// its screen is started.
		AudioIOController.getInstance().addRecorderStateListener(this);
		notifyUpdateContentExceptText();
		notifyNavigableStateChanged();
	}

	@Override
	public List<String> requiredPermissions() {
		return new ArrayList<String>() {
			{
				add(Manifest.permission.RECORD_AUDIO);
			}
		};
	}

	@Override
	public byte permissionRequestCode() {
		return 1;
	}

	@Override
	public void permissionsChecked(byte requestCode, String[] accessedPermissions,
			boolean allPermissionsAccessed) {
		// Code 1 matches permissionRequestCode. The question's maxchoice is passed to record, and
		// the info view shows the same value as the maximum recording duration.
		if (requestCode == 1) {
			if (allPermissionsAccessed) {
				AudioIOController.getInstance().record(data.getResponse(),
						((IQuestion) this.data.getSurveyElement()).getMaxchoice(),
						AudioInputContentProvider.this);
				notifyNavigableStateChanged();
			}
		}
	}

	@Override
	public void onStop() {
		// Stops any recording or playback of this path before the listener is removed.
		AudioIOController.getInstance().stop(data.getResponse());
		AudioIOController.getInstance().removeRecorderStateListener(this);
	}

	@Override
	protected void initResponseSectionModel() {
		// If the controller throws, only an error is logged and no response path is set.
		try {
			IQuestioningBD questioningBD = AbstractQuestioningBaseFactory
					.getInstance().getQuestioningBD();
			final String surveyName = getQuestionTypeController()
					.getQnnaireName();
			String mediaVarName = questioningBD.getMediaVarname(
					getQuestionTypeController().getQningId(),
					this.data.getSurveyElement());
			final int resultID = getQuestionTypeController()
					.getRecordResultID();
			String wavName = MediaControl.getMediaResponseFilename(surveyName,
					mediaVarName, resultID, 12,
					0, 0L);
			// The full path is the media directory, the separator and the generated file name.
			String wavPath = FilePersistence.getMediaDirectory(getContext())
					+ File.separator + wavName;
			data.setResponse(wavPath);
		} catch (MQuestBusinessException e) {
			log.error("could not initialize file-name for audio-recording", e);
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 1 + AUDIO_INFO_VIEW_COUNT;
	}

	@Override
	protected int getResponseViewType(int responseItemPosition) {
		// Index 0 maps to 701 (info) and any other index to 702 (controls).
		if (responseItemPosition >= AUDIO_INFO_START_INDEX
				&& responseItemPosition < AUDIO_INFO_START_INDEX
						+ AUDIO_INFO_VIEW_COUNT) {
			return 701;
		} else {
			return 702;
		}
	}

	@Override
	protected void prepareSurveyElementResponse() {
		// Without a record the text is cleared, so an empty answer is stored.
		if (AudioIOController.getInstance().hasRecord(data.getResponse())) {
			String extension = MediaType.getExtensionOfFileName(data
					.getResponse());
			data.getSurveyElement().getResponse().setResponseText(extension);
		} else {
			data.getSurveyElement().getResponse().setResponseText("");
		}
	}

	@Override
	protected void resetChoiceForCoding(boolean resetResponseText) {
		// none to initialize yet.
	}

	@Override
	protected void bindViewInResponseSectionAt(int index,
			AbstractViewHolder holder) {
		int viewType = getResponseViewType(index);

		if (viewType == 701) {
			bindMediaInfo((MediaInfoViewHolder) holder);
		} else if (viewType == 702) {
			bindMediaAudio((MediaAudioViewHolder) holder);
		}
	}

	private void bindMediaInfo(MediaInfoViewHolder holder) {
		if (AudioIOController.getInstance().isPlaying(data.getResponse())) {
			// Milliseconds are rounded to whole seconds. For example, 2500 becomes 3 and 1499
			// becomes 1.
			int length = (int) Math.round(AudioIOController.getInstance()
					.getPosition(data.getResponse()) / 1000d);
			holder.setPlaybackDuration(length);
		} else if (AudioIOController.getInstance().isRecording(
				data.getResponse())) {
			int length = (int) Math.round(AudioIOController.getInstance()
					.getDuration(data.getResponse()) / 1000d);
			holder.setRecordingDuration(length);
		} else if (AudioIOController.getInstance().hasRecord(data.getResponse())) {
			long length = AudioIOController.getInstance().getDuration(
					data.getResponse());
			// A duration of 0 or less is shown as 0 seconds.
			holder.setPlaybackDuration(length > 0 ? (int) Math.round(length / 1000d) : 0);
		} else {
			int question_media_maxChoice = ((IQuestion) data.getSurveyElement()).getMaxchoice();
			holder.setMaxRecordingDuration(question_media_maxChoice);
		}
	}

	private void bindMediaAudio(MediaAudioViewHolder holder) {
		boolean playing = AudioIOController.getInstance().isPlaying(
				data.getResponse());
		boolean recording = AudioIOController.getInstance().isRecording(
				data.getResponse());
		boolean hasRecord = AudioIOController.getInstance().hasRecord(
				data.getResponse());

		// Precedence is playing, recording, then having a record. RECORDING_DISABLED applies only
		// when this path is idle but another recording is active.
		if (playing) {
			holder.setState(MediaAudioViewHolder.MediaAudioState.PLAYING);
		} else if (recording) {
			holder.setState(MediaAudioViewHolder.MediaAudioState.RECORDING);
		} else if (hasRecord) {
			holder.setState(MediaAudioViewHolder.MediaAudioState.WAIT_FOR_PLAYBACK);
		} else if (AudioIOController.getInstance().isRecording()) {
			// recording is active for another recording.
			holder.setState(MediaAudioViewHolder.MediaAudioState.RECORDING_DISABLED);
		} else {
			holder.setState(MediaAudioViewHolder.MediaAudioState.WAIT_FOR_RECORDING);
		}

		holder.setEnabled(!super.disableResponseSection());
	}

	@Override
	protected void onResponseItemClicked(int responseIndex, View v) {
		int viewId = v.getId();

		if (viewId == R.id.record_button) {
			// The button only requests permission, and recording itself begins in
			// permissionsChecked.
			checkPermission();
		} else if (viewId == R.id.play_button) {
			AudioIOController.getInstance().play(data.getResponse(), this);
		} else if (viewId == R.id.media_stop) {
			AudioIOController.getInstance().stop(data.getResponse());
			notifyNavigableStateChanged();
		} else if (viewId == R.id.delete_button) {
			showConfirmDelete();
		}

		// Runs after every click, including ids not handled above.
		notifyUpdateContentExceptText();
	}

	private void showConfirmDelete() {
		// Runs only if the user confirms the dialog. Passing null for the other choice means
		// declining does nothing.
		AbstractMQuestCommand cmd = new AbstractMQuestCommand(getContext()) {

			@Override
			public void runCmd() {
				AudioIOController.getInstance().delete(
						AudioInputContentProvider.this.data.getResponse());
				AudioInputContentProvider.this.notifyUpdateContentExceptText();
				AudioInputContentProvider.this.triggerReaction();
			}
		};

		DialogFactory.displayYesOrNoDialog(getContext(),
				I18NTexts.getI18NText("MEDIA_DELETE_TITLE"),
				I18NTexts.getI18NText("MEDIA_DELETE_MES"), 3, cmd, null);
	}

	@Override
	public boolean isNavigable() {
		// Blocks navigation only while this path records, and playback does not block it.
		return !AudioIOController.getInstance().isRecording(data.getResponse());
	}

	@Override
	public void onCompletion() {
		notifyUpdateContentExceptText();
		notifyNavigableStateChanged();
	}

	@Override
	public void onUpdate(long position, long duration) {
		// Each progress tick rebinds only the info view, not the controls.
		notifyResponseItemChanged(AUDIO_INFO_START_INDEX);
	}

	@Override
	public void onRecordingStarted() {
		notifyUpdateContentExceptText();
	}

	@Override
	public void onRecordingStopped() {
		notifyUpdateContentExceptText();
		// Reactions run once recording stops, after the views are refreshed.
		triggerReaction();
	}
}
