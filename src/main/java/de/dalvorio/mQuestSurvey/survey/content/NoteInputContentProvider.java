/*
 * Drawing answer held as a mutable Bitmap. On init it builds the note's media file path from
 * questionnaire name, media variable name and record id, and loads any image already stored there.
 * The response section has two rows: the drawing canvas at position 0 and a clear button at
 * position 1. prepareSurveyElementResponse writes the bitmap as PNG to that path and puts the file
 * extension into the response text, or deletes the file and empties the text when there is no
 * bitmap.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.NoteInputViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;

public class NoteInputContentProvider extends AbstractSurveyElementContentProvider<Bitmap> {

	private static final int NOTE_VIEW_INDEX = 0;
	private static final int NOTE_CLEAR_VIEW_INDEX = 1;
	private String noteResponseFilePath;
	private IMQuestLoggingAdaptor log;

	public NoteInputContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		// The logger is created here rather than at the field, before loadExistingNoteBitmap may
		// need it.
		log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(NoteInputContentProvider.class.getName());
		this.noteResponseFilePath = this.getNoteResponseFilePath();
		// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, so a
		// new note starts with a null response.
		final Bitmap existingResponse = this.loadExistingNoteBitmap(this.noteResponseFilePath);
		this.data.setResponse(existingResponse);
	}

	private String getNoteResponseFilePath() {
		// Stays null when any lookup throws, which makes prepareSurveyElementResponse skip
		// writing.
		String noteImageFilePath = null;

		try {
			final IQuestionTypeController qc = this.getQuestionTypeController();
			final long qningId = qc.getQningId();
			final String mediaVarname = AbstractQuestioningBaseFactory.getInstance().getQuestioningBD().getMediaVarname(qningId, data.getSurveyElement());
			final String questionnaireName = qc.getQnnaireName();
			final int responseId = qc.getRecordResultID();
			// 18 is the note media type
			final String filename = MediaControl.getMediaResponseFilename(questionnaireName, mediaVarname, responseId,
					18, 0, 0L);
			// The full path is the media directory, the platform separator and the generated file
			// name.
			noteImageFilePath =  FilePersistence.getMediaDirectory(this.getContext()) + File.separator + filename;
		} catch (MQuestBusinessException ex) {
			MQuestBusinessExceptionHandler.handle(this.getContext(), ex);
		}
		return noteImageFilePath;
	}

	private Bitmap loadExistingNoteBitmap(String path) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			//set bitmap to be mutable
			options.inMutable = true;
			//load bitmap
			 return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			log.error("The application ran out of memory while loading the existing image response of a note question!", e);
			DialogFactory.displayOkDialog(this.getContext(),
					I18NTexts.getI18NText("GENERIC_INFORMATION"),
					I18NTexts.getI18NText("QUESTIONING_OUT_OF_MEMORY_WHILE_LOADING_IMAGE_DATA_INFORMATION"),
					3, null);
			return null;
		}
	}

	@Override
	protected void bindViewInResponseSectionAt(int viewPosition, AbstractViewHolder viewHolder) {
		// Only the canvas row is bound; the clear button row gets just the enabled state below.
		switch (viewPosition) {
			case NOTE_VIEW_INDEX:
				bindNoteView((NoteInputViewHolder) viewHolder);
				break;
		}
		viewHolder.setEnabled(!super.disableResponseSection());
	}

	private void bindNoteView(final NoteInputViewHolder viewHolder) {
		// The canvas is a square of the display's shorter side, then scaled. Example: 1080x1920
		// gives 1080x1080, then 1047x723, since the compound assignments truncate to int.
		Point size = Screen.getDisplaySize(this.getContext());
		if(size.x > size.y){
			size = new Point(size.y, size.y);
		} else {
			size = new Point(size.x, size.x);
		}
		size.x *= 0.97;
		size.y *= 0.67;
		viewHolder.setSize(size);
		if(this.data.getResponse()!=null){
			viewHolder.setBitmap(this.data.getResponse());
		}
		else{
			viewHolder.clear();
		}
	}

	@Override
	public void onNoteBitmapChanged(int position, NoteView noteView) {
		// Drawing changes are ignored here; the response changes only through
		// onResponseNoteBitmapAdded or the clear button.
		return;
	}

	@Override
	protected void onResponseNoteBitmapAdded(int position, NoteView noteView, Bitmap bitmap) {
		// Stores the bitmap object passed in and reports the change.
		this.data.setResponse(bitmap);
		this.triggerReaction();
	}

	@Override
	protected void onResponseItemClicked(int index, View view) {
		if (view.getId() == R.id.clearNote) {
			this.data.setResponse(null);
			notifyResponseItemChanged(0);
			this.triggerReaction();
		}
	}

	@Override
	protected int getResponseSectionViewCount() {
		return 2;
	}

	@Override
	protected int getResponseViewType(final int position) {
		// 707: note clear button, 706: note input
		if (position == NOTE_CLEAR_VIEW_INDEX)
			return 707;
		return 706;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		// Rebinding the canvas row recomputes its size for the new screen orientation.
		notifyResponseItemChanged(0);
	}

	@Override
	protected void resetChoiceForCoding(boolean disableTextInputOnCodingWithSubOptions) {
		//nothing to do here
	}

	@Override
	protected void prepareSurveyElementResponse() {
		// Without a path nothing is written and the response text is left unchanged.
		if (this.noteResponseFilePath == null) {
			return;
		}
		final File file = new File(this.noteResponseFilePath);
		//write resource
		if(this.data.getResponse() != null){
			BitmapUtils.writeBitmapToOutStream(file, this.data.getResponse(), 0, Bitmap.CompressFormat.PNG);
			// The response text is only the extension of the file name, not the path.
			String responseText = MediaType.getExtensionOfFileName(file.getName());
			this.data.getSurveyElement().getResponse().setResponseText(responseText);
		}
		else{
			// With no bitmap the stored file is removed and the response text emptied; the result
			// of delete is not checked.
			file.delete();
			this.data.getSurveyElement().getResponse().setResponseText("");
		}
	}

}
