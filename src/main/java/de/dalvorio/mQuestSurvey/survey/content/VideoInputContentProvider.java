/*
 * Manages the single response item of a survey element whose answer is a recorded video file. The
 * response always points at one file in the media directory, named from the questionnaire, the
 * media variable, the record result ID and the choice type. Recording needs CAMERA and
 * RECORD_AUDIO permission, then hands off to the camera app and copies the result into that file;
 * playback and deletion act on the same file. The view shows playback or recording mode depending
 * on whether the file exists, and is disabled while AudioIOController reports recording. onStart
 * registers this provider for recorder callbacks and onStop removes it.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.adaptor.audio.RecorderStateListener;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.VideoInputViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.exception.MediaExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoInputContentProvider extends AbstractSurveyElementContentProvider<File> implements RecorderStateListener {

public VideoInputContentProvider(ISurveyElement surveyElement) {
	super(surveyElement);
}

@Override
public void onStart() {
	// Registering here lets recorder state changes re-bind the item; notifying item 0 re-binds the
	// only response view, so its mode and enabled state match the current file and recorder state.
	AudioIOController.getInstance().addRecorderStateListener(this);
	notifyResponseItemChanged(0);
}

@Override
public void onStop() {
	// Undoes the registration made in onStart, so recorder callbacks stop refreshing this
	// provider.
	AudioIOController.getInstance().removeRecorderStateListener(this);
}

@Override
public List<String> requiredPermissions() {
	// Capture starts only after both permissions are granted, through permissionsChecked.
	return new ArrayList<String>() {{
		add(Manifest.permission.CAMERA);
		add(Manifest.permission.RECORD_AUDIO);
	}};
}

@Override
public byte permissionRequestCode() {
	return 5;
}

@Override
public void permissionsChecked(byte permissionId, String[] permissions, boolean granted) {
	// Results for other request codes are ignored, and a denial starts no capture and leaves the
	// view unchanged.
	if (permissionId == permissionRequestCode() && granted) {
		startVideoCapture();
	}
}

@Override
protected void initResponseSectionModel() {
	
	// The response is set to the expected file path whether or not a video exists yet; binding and
	// prepareSurveyElementResponse check for existence. If name lookup fails, the response stays
	// unset, which those checks treat like a missing file.
	try {
		data.setResponse(getMediaResponseFile());
	} catch (MQuestBusinessException e) {
		MQuestBusinessExceptionHandler.handle(getContext(), e);
	}
}

private File getMediaResponseFile() throws MQuestBusinessException {
	File file = new File(FilePersistence.getMediaDirectory(getContext())
			+ File.separator + getMediaResponseFileName());
	return file;	
}

private String getMediaResponseFileName() throws MQuestBusinessException {
	String mediaVarname = 
		AbstractQuestioningBaseFactory.getInstance().
			getQuestioningBD().getMediaVarname(
					getQuestionTypeController().getQningId(), 
					data.getSurveyElement());
	
	// The two trailing arguments are fixed, so each element and record result maps to exactly one
	// file name, and a new capture overwrites the previous file.
	return MediaControl.getMediaResponseFilename(
			getQuestionTypeController().getQnnaireName(), 
			mediaVarname, 
			getQuestionTypeController().getRecordResultID(), 
			data.getSurveyElement().getChoiceType(), 
			0, 
			0L);
}

@Override
protected int getResponseSectionViewCount() {
	return 1;
}

@Override
protected int getResponseViewType(int pos) {
	return 708;
}

@Override
protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
	VideoInputViewHolder videoInputViewHolder = (VideoInputViewHolder) viewHolder;
	boolean videoExists = data.getResponse() != null && data.getResponse().exists();
	
	if (videoExists) {
		videoInputViewHolder.setState(VideoInputViewHolder.VideoInputState.READY_FOR_PLAYBACK);
	} else {
		videoInputViewHolder.setState(VideoInputViewHolder.VideoInputState.READY_FOR_RECORDING);
	}
	
	// The recorder check wins over disableResponseSection: while recording, the view is disabled
	// even if the section itself would be enabled.
	if (AudioIOController.getInstance().isRecording()) {
		videoInputViewHolder.setEnabled(false);
	} else {
		videoInputViewHolder.setEnabled(!super.disableResponseSection());
	}
}

@Override
protected void onResponseItemClicked(int position, View view) {
	int viewId = view.getId();
	if (viewId == R.id.record_button) {
		// Recording goes through the permission check; the capture itself starts from
		// permissionsChecked.
		checkPermission();
	} else if (viewId == R.id.play_button) {
		showVideo();
	} else if (viewId == R.id.delete_button) {
		confirmDelete();
	}
}

@Override
protected void prepareSurveyElementResponse() {
	// The response text holds only the stored file's extension; an empty string marks that no
	// video exists, so deleting the file clears the answer on the next preparation.
	if (data.getResponse() != null && data.getResponse().exists()) {
		String videoExtension = MediaType.getExtensionOfFileName(data.getResponse().getName());
		data.getSurveyElement().getResponse().setResponseText(videoExtension);
	} else {
		data.getSurveyElement().getResponse().setResponseText("");	
	}
}

@Override
protected void resetChoiceForCoding(boolean cleanCodeId) {
	//there is nothing in here by now

}

public void startVideoCapture() {
	Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	// Per MediaStore, a quality value of 0 asks the camera app for its low-quality setting; the
	// result comes back to onActivityResult with request code 3.
	cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	startActivityForResult(cameraIntent, (byte) 3);
}

@Override
public void onActivityResult(byte requestCode, int resultCode, Intent data) {
	// The refresh and triggerReaction below run for every result, including a cancelled capture
	// and the return from playback with request code 2.
	if (resultCode==Activity.RESULT_OK) {
		switch (requestCode) {
			case 3:
				//save response
				Uri videoUri = data.getData();
				storeVideoResponse(videoUri);
				break;
		}
	}
	
	notifyResponseItemChanged(0);
	triggerReaction();

}

private void storeVideoResponse(Uri videoUri) {
	FileOutputStream fos = null;
	InputStream ins = null;
	boolean stored = false;
	try {
		// On an IOException the failure is reported as a MediaException and stored stays false, so
		// the source capture is kept.
		ins = getContext().getContentResolver().openInputStream(videoUri);
		fos = new FileOutputStream(this.data.getResponse());
		IOUtils.copy(ins, fos);
		stored = true;
	} catch (IOException e) {
		handleException(new MediaException(103));
	} finally {
		// After a successful copy, this removes the file behind the capture URI
		// when that URI maps to an existing path.
		File videoFile = new File(videoUri.getPath());
		if (stored && videoFile.exists()) {
			videoFile.delete();
		}

		IOUtils.closeQuietly(ins);
		IOUtils.closeQuietly(fos);
	}
}

private void showVideo() {
	// The player receives a URI from AttachmentController with a read grant instead of the plain
	// file path.
	Uri videoUri = AttachmentController.getInstance().uriForFile(getContext(), this.data.getResponse());
	try {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(videoUri, "video/*");
		startActivityForResult(intent, (byte) 2);
	} catch (ActivityNotFoundException e) {
		DialogFactory.showConfirm(getContext(), I18NTexts.getI18NText("CONDTION_VALIDATION_TITLE"), 
				I18NTexts.getI18NText("MEDIA_QUESTION_VIDEO_NO_VIDEO_PLAYER_MESSAGE"), I18NTexts.getI18NText("OK_COMMAND_LABEL"), null, false);
	}
}

private void confirmDelete() {
	// Runs only after the user confirms: removes the mapping keyed by the file name without
	// extension, then deletes the file, then re-binds item 0, which now shows recording mode.
	AbstractMQuestCommand command = new AbstractMQuestCommand(getContext()) {
		
		public void runCmd() {
			String mediaFileName = MediaType.getFileNameWithoutExtension(VideoInputContentProvider.this.data.getResponse().getName());
			AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(mediaFileName);
			VideoInputContentProvider.this.data.getResponse().delete();

			notifyResponseItemChanged(0);		
			triggerReaction();
		}
	};
	
	DialogFactory.displayYesOrNoDialog(
			getContext(), 
			I18NTexts.getI18NText("MEDIA_DELETE_TITLE"), 
			I18NTexts.getI18NText("MEDIA_DELETE_MES"), 
			3, 
			command, 
			null);
}

// ------------------ RecorderStateListener --------------------
public void onRecordingStarted() {
	// Re-binding disables the view while recording and re-enables it afterwards.
	notifyResponseItemChanged(0);
}
public void onRecordingStopped() {
	notifyResponseItemChanged(0);
}


// -------------------- Utilities ------------------------------------

private void handleException(Exception e) {
	// Any other exception type is neither reported nor rethrown.
	if (e instanceof MQuestBusinessException) {
		MQuestBusinessExceptionHandler.handle(getContext(), (MQuestBusinessException) e);
	} else if (e instanceof MediaException) {
		MediaExceptionHandler.handleMediaException(getContext(), (MediaException) e);
	}
}



}
