/*
 * Holds a multi-photo answer as a map from photo file path to ResponseImage. The map is filled
 * from the stored response text, semicolon-separated media indices turned into file paths, and
 * prepareSurveyElementResponse turns the paths back into indices. Adding or removing a photo
 * updates the map and tells the preview grid which rows were inserted, removed or changed. In the
 * Dichter app every change is also stored at once through QuestioningController, and on init any
 * media files on disk with this response's name prefix that are not yet in the map are added back.
 * Preview order comes from sorting the paths, and getPhotoAt reads that sorted list from its end.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.text.TextUtils;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.context.AppID;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPhotoContentProvider extends AbstractPhotoPreviewContentProvider<Map<String, ResponseImage>>  {

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MultiPhotoContentProvider.class.getName());
	/**
	 * Set in initResponseSectionModel and read by compatibilityInitialization, so that method
	 * needs init to have run first.
	 */
	private String mediaVarName;

	private static final String QUESTIONING_INVERSE_GALLERY_ORDER_KEY = "questioning_inverse_photo_gallery_order";

	public MultiPhotoContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	//region abstract method overrides
	@Override
	public void didInitializeContentProvider() {
		// Recovery runs before the parent's initialization, so recovered photos are already in the
		// map when it runs.
		recoverCapturedPhotos();
		super.didInitializeContentProvider();
	}

	@Override
	protected int getPhotoCount() {
		return data.getResponse().size();
	}

	@Override
	protected int getMaxPhotoCount() {
		final ISurveyElement element = data.getSurveyElement();
		if (element == null) {
			// Without an element the limit is -1; a stored maxchoice of -1 means no limit and
			// becomes Integer.MAX_VALUE.
			return -1;
		}
		final int maxChoice = ((IBQuestion) element).getMaxchoice();
		return maxChoice == -1 ? Integer.MAX_VALUE : maxChoice;
	}

	@Override
	protected ResponseImage getPhotoAt(int position) {
		final List<ResponseImage> photoList = this.getOrderedPhotoList();
		// Positions count from the end of the sorted list: with photos sorted [a, b, c], position
		// 0 returns c and position 2 returns a.
		return photoList.get(photoList.size() - 1 - position);
	}

	@Override
	protected String getNextPhotoPath() throws MQuestBusinessException {
		// The current time in milliseconds serves as the media index of the new photo's file path.
		return super.getPhotoFilePath(System.currentTimeMillis());
	}

	@Override
	protected void onPhotoAdded(String photoPath) {
		if (photoPath == null) {
			super.toast("(Photo-) file not available!");
			return;
		}
		// Rows are counted before and after, so a new row is announced only when the added photo
		// needs one; all rows from 0 are then marked changed, since the addition can move photos
		// into other rows.
		int previewRowsBeforeChange = calculateNumberOfPreviewRows();
		this.data.getResponse().put(photoPath, new ResponseImage(photoPath));
		updateResponseWhenDNApp();
		int previewRowsAfterChange = calculateNumberOfPreviewRows();
		if (previewRowsBeforeChange < previewRowsAfterChange) {
			notifyPreviewRowRangeInserted(0, 1);
		}
		notifyPreviewRowRangeChanged(0, previewRowsAfterChange);
	}

	@Override
	protected void onEditPhoto(String photoPath, String[] shapes) {
		this.data.getResponse().get(photoPath).setShapes(shapes);
		super.onEditPhoto(photoPath, shapes);
	}

	@Override
	protected void onPhotoRemoved(String photoPath) {
		// The row is computed before removal, because afterwards the path is no longer in the map
		// and cannot be located.
		int affectedRow = this.getRowOfPhoto(photoPath);
		int previewRowsBeforeChange = calculateNumberOfPreviewRows();
		this.data.getResponse().remove(photoPath);
		updateResponseWhenDNApp();
		int previewRowsAfterChange = calculateNumberOfPreviewRows();

		// A row is removed only when the photo count drops below a row boundary; the rows from the
		// affected one to the end are then refreshed.
		if (previewRowsBeforeChange > previewRowsAfterChange) {
			notifyPreviewRowRangeRemoved(affectedRow, 1);
		}
		if (affectedRow < previewRowsAfterChange) {
			notifyPreviewRowRangeChanged(affectedRow, previewRowsAfterChange - affectedRow);
		}
		triggerReaction();
	}

	private int getRowOfPhoto(String photoPath) {
		final int index = this.getOrderedPhotoList().indexOf(this.data.getResponse().get(photoPath));
		// Mirrors getPhotoAt's reversed order. Example: five photos, two columns, sorted index 0
		// gives 4 / 2 = row 2.
		final double parts = this.data.getResponse().size() - 1 - index;
		final double columns = calculateNumberOfPreviewColumns();
		return (int) Math.floor(parts / columns);
	}
	//endregion

	//region ResponseSection
	@Override
	protected void initResponseSectionModel() {
		try {
			// If the media variable name lookup throws, initFilePaths is skipped and no map is
			// created here.
			mediaVarName = AbstractQuestioningBaseFactory.getInstance().getQuestioningBD()
					.getMediaVarname(this.getQuestionTypeController().getQningId(), data.getSurveyElement());
			initFilePaths();
		} catch (MQuestBusinessException ex) {
			log.error("Error while loading multi-photo file-paths!", ex);
		}
	}

	protected void initFilePaths() {
		// Replaces any earlier map, so paths held before are dropped.
		this.data.setResponse(new HashMap<String, ResponseImage>());
		// Example: the text "12;;34" yields indices 12 and 34; empty pieces are skipped, and
		// pieces that fail to parse or to map to a path are logged and skipped.
		for(String index:this.data.getSurveyElement().getResponse().getResponseText().split(";")) {
			if (TextUtils.isEmpty(index)) {
				continue;
			}
			try {
				final String photoFilePath = getPhotoFilePath(Long.parseLong(index));
				this.data.getResponse().put(photoFilePath, new ResponseImage(photoFilePath));
			} catch (MQuestBusinessException | NumberFormatException e) {
				log.error("Error initializing multi-photo response file-paths.", e);
			}
		}
	}
	@Override
	protected void prepareSurveyElementResponse() {
		final ISurveyElementResponse response = this.data.getSurveyElement().getResponse();
		final List<Long> mediaIndices = new ArrayList<>();
		for (String photoPath : this.data.getResponse().keySet()) {
			// Only the file name is parsed for its index, the inverse of initFilePaths, so the
			// directory part of a path does not matter here.
			final long index = MediaControl.extractIndex(new File(photoPath).getName());
			mediaIndices.add(index);
		}
		response.setResponseText(MediaControl.multiPhotoResponseFromIndices(mediaIndices));
	}
	@Override
	protected ResponseImage getPhoto(String photoPath) {
		return this.data.getResponse().get(photoPath);
	}

	private List<ResponseImage> getOrderedPhotoList() {
		final List<ResponseImage> photoList = new ArrayList<>(this.data.getResponse().values());
        // Paths are compared as strings; the inverse-order survey property flips the comparison
        // and is read again on each comparison.
        photoList.sort((left, right) -> {
			if (previewGallerySortedByIndex()) {
				return right.getPath().compareTo(left.getPath());
			}
			return left.getPath().compareTo(right.getPath());
		});
		return photoList;
	}

	private boolean previewGallerySortedByIndex() {
		return super.getSurveyProperty(QUESTIONING_INVERSE_GALLERY_ORDER_KEY, false);
	}
	//endregion

	//region method for compatibility
	protected void compatibilityInitialization() {
		// Adds every media file index found for this questionnaire, media variable and record id
		// without clearing entries already in the map.
		try {
			final IQuestionTypeController qc = getQuestionTypeController();
			final String qnnaireName = qc.getQnnaireName();
			final int responseId = qc.getRecordResultID();
			final List<Long> indices = MediaControl
					.getAllMediaFileIndexes(FilePersistence.getMediaDirectory(getContext()), qnnaireName, mediaVarName, responseId);
			for (Long index : indices) {
				final String photoFilePath = super.getPhotoFilePath(index);
				this.data.getResponse().put(photoFilePath, new ResponseImage(photoFilePath));
			}
		} catch (MQuestBusinessException ex) {
			log.error("Error while loading multi-photo file-paths!", ex);
		}
	}
	//endregion

	// region Dichter specific
	private void updateResponseWhenDNApp() {
		// Outside the Dichter app, changes are only written when the parent calls
		// prepareSurveyElementResponse.
		if (!AppID.isDichterApp()) {
			return;
		}
		this.prepareSurveyElementResponse();
		ISurveyElementResponse response = this.data.getSurveyElement().getResponse();
		QuestioningController.getInstance().storeMediaResponse((IBResponse) response);
	}

	private void recoverCapturedPhotos() {
		if (!AppID.isDichterApp()) {
			return;
		}

		try {
			// A path is built for a fixed index only to get the file name part before its last
			// '+', which the filter below matches against names in the media directory.
			final String mediaFilename = getPhotoFilePath(99999L);
			final String mediaName = new File(mediaFilename).getName();
			final String prefix = mediaName.substring(0, mediaName.lastIndexOf("+"));
			final File[] matchingFiles = new File(FilePersistence.getMediaDirectory(this.getContext())).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith(prefix);
				}
			});
			if (matchingFiles == null || matchingFiles.length == 0) {
				return;
			}
			final int oldSize = data.getResponse().size();
			// Runs only when the number of files on disk differs from the map size; files already
			// in the map are skipped and diff counts the added ones.
			if (matchingFiles.length != oldSize) {
				int diff = 0;
				for (File file : matchingFiles) {
					final String path = file.getAbsolutePath();
					if (!this.data.getResponse().containsKey(path)) {
						this.data.getResponse().put(path, new ResponseImage(path));
						diff++;
					}
				}
				// The response is stored once after all recovered files are added, not after each
				// one.
				updateResponseWhenDNApp();

				log.info(String.format("Did recover %s file(s) for [%s]'s response.", diff, prefix));
			}
		} catch (MQuestBusinessException ex) {
			log.error("Error while trying to recover photo files!", ex);
		}
	}
	//endregion
}
