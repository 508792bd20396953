/*
 * Manages a survey question's photo answers: a photo-input row with camera or gallery buttons,
 * followed by grid rows of photo previews, plus the activity round trips that add, crop, edit,
 * face-blur or delete photos. Both input buttons first reserve pendingPhotoPath through the
 * subclass's getNextPhotoPath, and the activity result validates, resizes, optionally stamps and
 * then hands that file to onPhotoAdded. Preview row and column counts come from getPhotoCount and
 * the Screen layout helpers, and every adapter notification is shifted by getChoicesStartIndex so
 * that preview row 0 sits after the input row. Subclasses supply the storage side: counts, index
 * lookup and add/remove callbacks.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.canhub.cropper.CropImageOptions;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.FaceDetectionPreview;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.crop.CropActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoPreviewViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.exception.MediaExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** content provider for the photo input and the photo preview of a response. */
public abstract class AbstractPhotoPreviewContentProvider<T> extends
		AbstractSurveyElementContentProvider<T> {

	/**
	 * Request codes must stay distinct because onActivityResult dispatches on them; the edit and
	 * face-detection results are told apart only by these values.
	 */
	protected static final byte EDIT_PHOTO_REQ_CODE = 5;
	protected static final byte SHOW_FACE_DETECTION_PREVIEW_REQ_CODE = 4;

	private static final byte CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE = 0;

	/**
	 * Also returned by permissionRequestCode, so the camera permission result and the gallery
	 * picker result share this value.
	 */
	private static final byte GALLERY_PICKER_ACTIVITY_REQUEST_CODE = 2;

	protected static final byte SCAN_DOCUMENT_REQUEST_CODE = 3;

	protected static final byte CROP_PHOTO_REQ_CODE = 6;


	private static final byte PREVIEW_PHOTO_ACTIVITY_REQUEST_CODE = 1;

	protected static final int PHOTO_INPUT_START_INDEX = 0;
	private static final int PHOTO_INPUT_VIEW_COUNT = 1;

	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(
					AbstractPhotoPreviewContentProvider.class.getSimpleName()
	);

	/**
	 * Target width and quality read once in the constructor and passed to
	 * BitmapUtils.changeQualityOfPicture for every new photo.
	 */
	private final int photoResolutionConfig;
	private final int photoQualityConfig;
	private IQuestioningBD questioningBD = null;

	/**
	 * File path reserved before the camera or picker is launched; the result handlers write to or
	 * read from it, so it must be set before startActivityForResult, and each new launch
	 * overwrites it.
	 */
	protected String pendingPhotoPath;

	public AbstractPhotoPreviewContentProvider(final ISurveyElement element) {
		super(element);

		final IMQuestPropertiesDAO mQuestPropertiesDAO = MQuest
				.getInstance(super.getContext()).getBaseFactory()
				.getMQuestPropertiesDAO();

		this.photoResolutionConfig = mQuestPropertiesDAO.getInt(
				MQuestConfigurationKeys.WIDTH_OF_STORED_PICTURE, true, true
		);

		this.photoQualityConfig = mQuestPropertiesDAO.getInt(
				MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE,
				true,
				true
		);

		this.questioningBD = AbstractQuestioningBaseFactory.getInstance()
				.getQuestioningBD();
	}

	/**
	 * Maps the element's source property to the enum by upper-casing it, so "picker" yields
	 * PICKER; a value with no matching constant throws IllegalArgumentException and falls back to
	 * CAMERA.
	 */
	public PhotoInputViewHolder.ImageSource getImageSourceConfiguration() {
		final String sources = ElementPropertiesReader
				.getStringValue(
						this.data.getSurveyElement(),
						"questioning_question_image_sources",
						PhotoInputViewHolder.ImageSource.CAMERA.name()
				);

		try {
			return PhotoInputViewHolder.ImageSource.valueOf(sources
					.toUpperCase());

		} catch (IllegalArgumentException e) {
			// intentionally ignored: default source is camera
		}

		return PhotoInputViewHolder.ImageSource.CAMERA;
	}

	@Override
	public void onConfigurationChanged(final Configuration configuration) {

		// Compares the row count for the current photo count with the count for the orientation
		// opposite to the one the resources report, e.g. 5 photos in 2 rows against 3 rows gives a
		// range notification of size 1 at row 2, then rows 0..1 are refreshed.
		final int oldRowCount = calculateNumberOfPreviewRows();
		final int newRowCount = this.getNumberOfRowsForOppositeOrientation();

		if (newRowCount > oldRowCount) {
			this.notifyPreviewRowRangeRemoved(
					oldRowCount,
					(newRowCount - oldRowCount)
			);

		} else if (newRowCount < oldRowCount) {
			this.notifyPreviewRowRangeInserted(
					newRowCount,
					(oldRowCount - newRowCount)
			);
		}

		this.notifyPreviewRowRangeChanged(0, oldRowCount);
	}

	protected int getNumberOfRowsForOppositeOrientation() {
		final int currentOrientation = this.getContext().getResources()
				.getConfiguration().orientation;

		// Swaps landscape for portrait and treats every other orientation value as portrait, so
		// the opposite is landscape.
		return this.getNumberOfRowsForOrientation(
				currentOrientation == Configuration.ORIENTATION_LANDSCAPE ?
						Configuration.ORIENTATION_PORTRAIT :
						Configuration.ORIENTATION_LANDSCAPE
		);
	}

	@Override
	public List<String> requiredPermissions() {
		// Only the camera permission is requested; the gallery picker is started without any
		// permission check.
		return new ArrayList<String>() {{
			add(Manifest.permission.CAMERA);
		}};
	}

	@Override
	public byte permissionRequestCode() {
		return GALLERY_PICKER_ACTIVITY_REQUEST_CODE;
	}

	@Override
	public void permissionsChecked(
			final byte requestCode, final String[] permissions,
			final boolean success
	) {
		// A denied permission or a different request code does nothing, so the camera starts only
		// after a granted request.
		if ((requestCode == this.permissionRequestCode()) && success)
			this.startPhotoModule();
	}

	@Override
	protected void resetChoiceForCoding(boolean isMultiScreen) {
	}

	@Override
	protected int getResponseSectionViewCount() {
		// Input rows plus preview rows, e.g. 1 input row and 3 preview rows give 4 views.
		return this.getChoicesStartIndex() + this.calculateNumberOfPreviewRows();
	}

	protected int calculateNumberOfPreviewColumns() {
		return Screen.getColumns(this.getContext(), getPhotoCount());
	}

	protected int calculateNumberOfPreviewRows() {
		return Screen.getRows(this.getContext(), getPhotoCount());
	}

	protected int getNumberOfRowsForOrientation(final int orientation) {
		return Screen.getRowsForOrientation(
				this.getContext(), this.getPhotoCount(), orientation
		);
	}

	/**
	 * The base class never shows a hint; subclasses can enable it per preview row.
	 */
	protected boolean showHint(final int rowOffset) {
		return false;
	}

	@Override
	protected int getResponseViewType(final int viewOffset) {
		// Positions before the choices start index are the photo-input view (703); every later
		// position is a preview row (704).
		final int startIndex = getChoicesStartIndex();

		if ((viewOffset >= 0) && (viewOffset < startIndex))
			return 703;

		return 704;
	}

	@Override
	protected void bindViewInResponseSectionAt(
			final int position, final AbstractViewHolder viewHolder
	) {
		// Preview positions are converted to zero-based preview rows by subtracting the choices
		// start index before binding.
		final int viewType = getResponseViewType(position);

		if (viewType == 703)
			this.bindPhotoInput((PhotoInputViewHolder) viewHolder);
		else if (viewType == 704)
			this.bindPhotoPreviewAt(
					position - getChoicesStartIndex(),
					(PhotoPreviewViewHolder) viewHolder
			);
	}

	protected void bindPhotoInput(final PhotoInputViewHolder viewHolder) {
		int maxPhotoCount = getMaxPhotoCount();

		// With a cap reached the button stays visible but disabled; a cap of 0 hides it; a
		// negative cap falls into the last branch, so no limit applies.
		if((maxPhotoCount > 0) && (getPhotoCount() >= maxPhotoCount)){
			viewHolder.setEnabled(false);
			viewHolder.setVisibility(View.VISIBLE);

		} else if(maxPhotoCount == 0) {
			viewHolder.setEnabled(false);
			viewHolder.setVisibility(View.GONE);

		} else {
			viewHolder.setEnabled(! super.disableResponseSection());
			viewHolder.setVisibility(View.VISIBLE);
		}

		// Label switches to "add" once a photo exists unless only one photo is allowed; e.g. max 1
		// with one photo keeps TAKE_PHOTO but is disabled above.
		if((getPhotoCount() > 0) && (maxPhotoCount != 1)) {
			viewHolder.setState(PhotoInputViewHolder.PhotoInputState.ADD_PHOTO);

		} else {
			viewHolder.setState(PhotoInputViewHolder.PhotoInputState.TAKE_PHOTO);
		}

		viewHolder.setImageSource(this.getImageSourceConfiguration());
	}

	protected void bindPhotoPreviewAt(
			final int row, final PhotoPreviewViewHolder viewHolder
	) {
		// The holder is set to GONE before the loop and only filled columns are made visible, so a
		// partial last row shows fewer images.
		viewHolder.setVisibility(View.GONE);

		final int photoCount = this.getPhotoCount();
		final int columnCount = this.calculateNumberOfPreviewColumns();
		final int rowOffset = row * columnCount;
		final int compareValue = photoCount - rowOffset;
		// Number of photos in this row: for 5 photos and 3 columns, row 1 has rowOffset 3,
		// compareValue 2 and fills columns 0 and 1 with photos 3 and 4.
		final int boundingValue = Math.min(compareValue, columnCount);

		for (int offset = 0; offset < boundingValue; offset++) {
			final ResponseImage image = this.getPhotoAt(rowOffset + offset);
			final String imagePath = image.getPath();
			final boolean doCorrection = viewHolder.isImageOrientationCorrectionEnabled(offset);
			final Point bounds = this.getPreviewBounds(imagePath, doCorrection);

			viewHolder.setPreviewBoundsAtColumn(offset, bounds);
			viewHolder.setImageAtColumn(
					offset, image, bounds.x, BitmapCache.getInstance()
			);
			viewHolder.setVisibility(offset, View.VISIBLE);
			viewHolder.setHintVisibility(offset, this.showHint(row));
		}

		viewHolder.setEnabled(! super.disableResponseSection());
	}

	/**
	 * Scales the file's dimensions to the preview width while keeping the aspect ratio; the
	 * correction flag is passed through to BitmapUtils when reading the file bounds.
	 */
	protected Point getPreviewBounds(
			final String path, final boolean doCorrection
	) {
		final Point fileBounds = BitmapUtils.getPhotoFileBounds(path, doCorrection);
		final float parentWidth = Screen.getPreviewWidth(this.getContext(), getPhotoCount());
		// E.g. a 4000x3000 file in a 360-pixel-wide preview gives ratio 0.09 and bounds (360,
		// 270).
		final float ratio = (parentWidth / (float) fileBounds.x);
		final float height = (ratio * (float) fileBounds.y);
		return new Point((int) parentWidth, (int) height);
	}

	@Override
	protected void onResponseItemClicked(
			final int position, final View eventSource
	) {
		if (eventSource.getId() == R.id.camera_record_button) {
			// The camera goes through the permission check, which reaches startPhotoModule via
			// permissionsChecked; the gallery picker starts directly.
			this.checkPermission();

		} else if (eventSource.getId() == R.id.gallery_picker_button) {
			this.startPhotoPicker();

		} else if (eventSource.getId() == R.id.img_preview) {
			// The column index is stored as a tag on the preview view, and the row is derived from
			// the adapter position minus the input rows.
			final int columnIndex = (int) eventSource.getTag(R.id.COLUMN_INDEX_TAG_KEY);
			this.photoPreviewClicked(
					position - this.getChoicesStartIndex(), columnIndex
			);
		} else if (eventSource.getId() == R.id.img_edit_button){
			final int columnIndex = (int) eventSource.getTag(R.id.COLUMN_INDEX_TAG_KEY);
			showPreviewMenu(eventSource, position - this.getChoicesStartIndex(), columnIndex);
		}
	}

	/**
	 * The pending path is reserved before launching because the picked content is later copied
	 * into that file; a business exception from getNextPhotoPath is reported and no picker opens.
	 */
	protected void startPhotoPicker() {
		try {
			/* Always keep a pending path. */
			this.pendingPhotoPath = this.getNextPhotoPath();

			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

			this.startActivityForResult(intent, GALLERY_PICKER_ACTIVITY_REQUEST_CODE);

		} catch (MQuestBusinessException e) {
			this.handleException(e);
		}
	}

	/**
	 * The reserved path is handed to the camera as its output file, and the capture result is read
	 * back from the same field.
	 */
	protected void startPhotoModule() {
		try {
			this.pendingPhotoPath = this.getNextPhotoPath();
			this.startPhotoCapture(this.pendingPhotoPath);

		} catch (MQuestBusinessException e) {
			this.handleException(e);
		}
	}

	private void photoPreviewClicked(final int row, final int column) {
		// Only the exact value "crop" selects cropping; the default "edit" and any other value
		// open the editor.
		final boolean cropImage = "crop".equals(
				ElementPropertiesReader.getStringValue(
					this.data.getSurveyElement(),
					"questioning_question_photo_preview_click_action",
					"edit"
				)
		);

		this.photoPreviewAction(
				cropImage ? R.id.photo_preview_crop : R.id.photo_preview_edit,
				row, column
		);
	}

	/**
	 * Deletes a photo only after the user confirms the yes/no dialog, which runs the command.
	 */
	private void confirmDeletePhoto(final ResponseImage image) {
		final String imagePath = image.getPath();

		final AbstractMQuestCommand command = new AbstractMQuestCommand(
				this.getContext()
		) {
			@Override
			public void runCmd() {
				final File file = new File(imagePath);

				// A file that no longer exists is skipped silently, leaving the subclass's list
				// and the mapping untouched.
				if (file.exists()) {
					final String mediaFileName = MediaType.getFileNameWithoutExtension(file.getName());

					// The task mapping is keyed by the file name without its extension and is
					// removed before the delete attempt, so it is gone even when the delete then
					// fails.
					AbstractQuestioningBaseFactory.getInstance()
						.getTaskDAO().deleteMappingForMediaFile(mediaFileName);
					if (file.delete()) {
						// The bitmap cache is keyed by file name, so the stale thumbnail is
						// dropped before the subclass is told and the input row is refreshed.
						BitmapCache.getInstance().remove(file.getName());
						AbstractPhotoPreviewContentProvider.this.onPhotoRemoved(imagePath);
						AbstractPhotoPreviewContentProvider.this.notifyPhotoInputChanged();

					} else {
						AbstractPhotoPreviewContentProvider.this.toast(
								"Cannot delete photo-file!"
						);
					}
				}
			}
		};

		DialogFactory.displayYesOrNoDialog(this.getContext(),
				I18NTexts.getI18NText("MEDIA_DELETE_TITLE"),
				I18NTexts.getI18NText("MEDIA_DELETE_MES"), 3, command, null
		);
	}

	@Override
	public void onActivityResult(
			final byte requestCode, final int resultCode, final Intent data
	) {
		// Capture and picker results go through their own handlers; the face-detection, edit and
		// crop branches each read the "photo-path" extra, drop that file's cached bitmap and
		// reload every preview row so the changed image is decoded again.
		if (requestCode == CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE)
			this.handleCapturePhotoActivityResult(resultCode);

		else if (requestCode == GALLERY_PICKER_ACTIVITY_REQUEST_CODE)
			this.handlePickedImageActivityResult(resultCode, data);

		/*
		 * face detection returns an updated image
		 */
		else if (requestCode == SHOW_FACE_DETECTION_PREVIEW_REQ_CODE) {
			// The face-detection and edit branches do not check resultCode; only the crop branch
			// requires RESULT_OK.
			this.triggerReaction();

			final String photoPath = data.getStringExtra("photo-path");
			final File photoFile = new File(photoPath);

			BitmapCache.getInstance().remove(photoFile.getName());
			this.notifyPreviewRowsReload();

		} else if (requestCode == EDIT_PHOTO_REQ_CODE) {
			this.triggerReaction();

			final String photoPath = data.getStringExtra("photo-path");
			final String[] shapes = data.getStringArrayExtra("shapes");
			final File photoFile = new File(photoPath);

			this.onEditPhoto(photoPath, shapes);

			BitmapCache.getInstance().remove(photoFile.getName());
			this.notifyPreviewRowsReload();
		} else if(requestCode == CROP_PHOTO_REQ_CODE && resultCode == Activity.RESULT_OK){
			this.triggerReaction();

			final String photoPath = data.getStringExtra("photo-path");
			final File photoFile = new File(photoPath);

			this.onCropPhoto(photoPath);
			BitmapCache.getInstance().remove(photoFile.getName());
			this.notifyPreviewRowsReload();
		}

		// Always runs, ending the wait screen that photoPreviewAction shows before crop and edit.
		this.stopWaitScreen();
	}

	private void handlePickedImageActivityResult(final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final Uri imageUri = data.getData();

				final ContentResolver contentResolver = this.getContext().getContentResolver();
				// A null MIME type is let through; only a known non-image type is rejected with a
				// dialog.
				final String mimeType = contentResolver.getType(imageUri);

				if(mimeType != null && !mimeType.startsWith("image")) {
					/* not instance of image mime type -> show error */
					DialogFactory.displayOkDialog(getContext()
							, I18NTexts.getI18NText("MEDIA_PICK_IMAGE_ERROR_INVALID_FILE_TYPE_TITLE")
							, I18NTexts.getI18NText("MEDIA_PICK_IMAGE_ERROR_INVALID_FILE_TYPE_MESSAGE")
							, 2
							, null);

					return;
				}

				try {
					this.copyImageToPendingPath(imageUri);
					this.onNewPhoto(PhotoInputViewHolder.ImageSource.PICKER);
				} catch (Exception exception) {
					// Only an I/O failure removes the partly written pending file; any other
					// exception keeps it and is only reported.
					if (exception instanceof IOException)
						new File(this.pendingPhotoPath).delete();
					this.handleException(exception);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling calls triggerReaction with the element's quick-click-on-cancel flag,
			// which defaults to false.
			this.triggerReaction(
				ElementPropertiesReader.getBoolValue(
					this.data.getSurveyElement(),
					"questioning_question_quick_click_on_cancel",
					false
				)
			);

		}
	}

	/**
	 * Copies the picked content into the pending file in 1 KB chunks until read returns zero or
	 * less.
	 */
	private void copyImageToPendingPath(final Uri imageUri) throws IOException {
		final InputStream inputStream = this.getContext().getContentResolver()
				.openInputStream(imageUri);

		final File pendingPhotoFile = new File(this.pendingPhotoPath);
		final OutputStream outputStream = new FileOutputStream(pendingPhotoFile);

		final byte[] buffer = new byte[1024];
		int read;

		while ((read = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, read);
		}

		inputStream.close();
		outputStream.close();
	}

	private void handleCapturePhotoActivityResult(int resultCode) {
		// The camera writes straight to the pending path, so a success result needs no intent
		// data.
		if (resultCode == Activity.RESULT_OK)
			this.onNewPhoto(PhotoInputViewHolder.ImageSource.CAMERA);
		else if (resultCode == Activity.RESULT_CANCELED) {
			this.triggerReaction(
				ElementPropertiesReader.getBoolValue(
					this.data.getSurveyElement(),
					"questioning_question_quick_click_on_cancel",
					false
				)
			);
		}
	}

	/**
	 * Runs the same pipeline for camera and picker photos: orientation check, resize and quality,
	 * marker stamp, subclass notification, then exactly one follow-up action.
	 */
	private void onNewPhoto(final PhotoInputViewHolder.ImageSource source) {
		// A mismatching photo has already been deleted and a retry dialog shown, so nothing is
		// added.
		if (this.handleOrientationValidation(this.pendingPhotoPath, true) == false)
			return;

		if(!BitmapUtils.changeQualityOfPicture(
				this.pendingPhotoPath, this.photoResolutionConfig,
                this.photoQualityConfig)) {

            // Guards the size and free-space helpers below, which build Files from this path.
            if (this.pendingPhotoPath == null)
                return;

            // Sizes are reported in whole units by integer division, e.g. 2,560,000 bytes gives
            // 2500 KB.
            int size = this.getFileSizeKB(this.pendingPhotoPath);
            long freeSpace = this.getFreeSpaceMB(this.pendingPhotoPath);

            DialogFactory.displayOkDialog(this.getContext(), "Caution",
                    String.format("Error while capturing photo (size: %s KB), " +
                            "please check your device (free space: %s MB) and try again.", size, freeSpace),
                        1, null);

            File file = new File(this.pendingPhotoPath);
            AbstractPhotoPreviewContentProvider.log.info(
                    String.format("Error after capturing a photo with the default-camera " +
                            "to file [%s] with size: %s KB and free disk: %s MB.", file.getName(), size, freeSpace));

            return;
        }

		// The marker is stamped before onPhotoAdded, so the subclass receives the final image
		// file.
		this.markPhoto(this.pendingPhotoPath);
		this.onPhotoAdded(this.pendingPhotoPath);
		this.notifyPhotoInputChanged();

		// Follow-up actions are checked in priority order: face blurring, instant crop, instant
		// edit, reopening the camera, and otherwise triggerReaction.
		if (this.blurDetectedFaces()) {
			this.showFaceDetectionPreview(this.pendingPhotoPath, true);

		} else if (this.canInstantCrop()){
			this.showPhotoCrop(new ResponseImage(this.pendingPhotoPath));
		} else if (this.canInstantEdit()) {
			this.showPhotoEdit(new ResponseImage(this.pendingPhotoPath));

		} else if (this.cankeepCameraOpen(source) && this.keepCameraOpen()) {
			this.startPhotoModule();

		} else {
			this.triggerReaction();
		}
	}

	/**
	 * Hook called after a successful crop result; the base class does nothing.
	 */
	protected void onCropPhoto(String photoPath){
	};

	/**
	 * Only refreshes position 0 when an input row exists, i.e. when the choices start index is
	 * above 0.
	 */
	protected void notifyPhotoInputChanged(){
		if(this.getChoicesStartIndex() > 0)
			this.notifyResponseItemRangeChanged(0, 1);
	}

	/**
	 * Number of views before the first preview row; all preview notifications and click positions
	 * are shifted by this value.
	 */
	protected int getChoicesStartIndex(){
		return 1;
	}

	protected void notifyPreviewRowsReload(){
		this.notifyPreviewRowRangeChanged(0, this.calculateNumberOfPreviewRows());
	}

	/**
	 * Converts preview rows to adapter positions, e.g. preview row 2 becomes item 3 with the
	 * default start index of 1.
	 */
	protected void notifyPreviewRowRangeChanged(final int start, final int size){
		this.notifyResponseItemRangeChanged(
				(this.getChoicesStartIndex() + start), size
		);
	}

	protected void notifyPreviewRowRangeInserted(final int start, final int size){
		this.notifyResponseItemRangeInserted(
				(this.getChoicesStartIndex() + start), size
		);
	}

	protected void notifyPreviewRowRangeRemoved(final int start, final int size){
		this.notifyResponseItemRangeRemoved(
				(this.getChoicesStartIndex() + start), size
		);
	}

	/**
	 * Builds the path in the media directory from the questionnaire name, the element's media
	 * variable name, the record result ID and the running count.
	 */
	protected String getPhotoFilePath(final long count) 
			throws MQuestBusinessException {

		final long qningID = this.getQuestionTypeController().getQningId();
		final String mediaVarname = this.questioningBD.getMediaVarname(
				qningID, this.data.getSurveyElement()
		);
		final String fileName = this.getPhotoFileName(mediaVarname, count);

		return FilePersistence.getMediaDirectory(this.getContext())
				+ File.separator + fileName;
	}

	protected String getPhotoFileName(
			final String varname, final long count
	) throws MQuestBusinessException {
		final IQuestionTypeController controller = this.getQuestionTypeController();
		return MediaControl.getMediaResponseFilename(
				controller.getQnnaireName(), varname,
				controller.getRecordResultID(),
				13, 0, count
		);
	}

	/**
	 * Must return the path for the next photo; both the camera and the picker call it before
	 * launching.
	 */
	protected abstract String getNextPhotoPath() throws MQuestBusinessException;

	protected void startPhotoCapture(final String photoPath) {
		// A content Uri from AttachmentController is passed as EXTRA_OUTPUT so the camera app can
		// write to the app's file.
		final Uri contentUri = AttachmentController.getInstance()
				.uriForFile(this.getContext(), new File(photoPath));

		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		this.startActivityForResult(intent, CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
	}

	protected void handleException(final Exception e) {
		// MediaException is checked first, MQuestBusinessException next, and anything else is
		// shown as a toast with its message.
		if (e instanceof MediaException)
			MediaExceptionHandler.handleMediaException(this.getContext(), (MediaException) e);

		else if (e instanceof MQuestBusinessException)
			MQuestBusinessExceptionHandler.handle(this.getContext(), (MQuestBusinessException) e);

		else
			this.toast("Error: " + e.getMessage());
	}

	/**
	 * Stamps a text marker only when the marker text is non-empty and a marker color property is
	 * set; either missing leaves the file unchanged.
	 */
	private void markPhoto(final String photoPath) {
		final String markerText = super.getSurveyTextProperty(
				"question_photo_marker_text", ""
		);

		if (TextUtils.isEmpty(markerText))
			return;

		final String elementRGBAProperty = super.getElementProperty(
				"questioning_question_photo_marker_color", null
		);
		if(elementRGBAProperty == null)
			return;
		// Colors are given as ";"-separated parts, with the constants here used as fallbacks when
		// parsing yields none.
		final int markerColor = MQuest2D.colorFrom(
				TextUtils.split(elementRGBAProperty, ";"), 0xa0cccccc
		);

		final String elementBGColorProperty = super.getElementProperty(
				"questioning_question_photo_marker_background", ""
		);
		final int backgroundColor = MQuest2D.colorFrom(
				TextUtils.split(elementBGColorProperty, ";"), 0x00FFFFFF
		);

		final String configuration = super.getElementProperty(
				"questioning_question_photo_marker_position", "center"
		);

		// Marker width defaults to 0.5 and position to "center" when the element sets neither.
		final float textSize = super.getElementProperty(
				"questioning_question_photo_marker_width", 0.5f
		);

		BitmapUtils.markBitmap(
				photoPath, markerText, configuration, textSize, 
				markerColor, backgroundColor
		);
	}

	/**
	 * No configured orientation accepts every photo; a mismatching photo is deleted and a dialog
	 * offers a retry.
	 */
	private boolean handleOrientationValidation(final String photoPath, final boolean isCapturedPhoto) {
		final String validationOrientation = SurveyModel.getStringProperty(
				super.data.getSurveyElement(),
				"questioning_question_photo_orientation_validation", null
		);

		if (validationOrientation == null)
			return true;

		final boolean photoMatchesRequestedOrientation =
				BitmapUtils.photoMatchesRequestedOrientation(photoPath, validationOrientation);

		if (!photoMatchesRequestedOrientation) {
			new File(photoPath).delete();
			this.showOrientationValidationDialog(isCapturedPhoto, validationOrientation);
		}

		return photoMatchesRequestedOrientation;
	}

	private void showOrientationValidationDialog(
			final boolean isCapturePhoto, final String requestedOrientation
	) {
		String orientationText;

		// Orientation names match case-insensitively; any other value shows a toast and no dialog,
		// so no retry is offered.
		if ("portrait".equalsIgnoreCase(requestedOrientation))
			orientationText = i18n("SURVEY_PHOTO_ORIENTATION_PORTRAIT");

		else if ("landscape".equalsIgnoreCase(requestedOrientation))
			orientationText = i18n("SURVEY_PHOTO_ORIENTATION_LANDSCAPE");

		else {
			this.toast("Invalid orientation configuration!");
			return;
		}

		String dialogText = i18n("SURVEY_PHOTO_ORIENTATION_VALIDATION_TEXT")
				+ "\n\n" + (
						isCapturePhoto ?
							i18n("SURVEY_PHOTO_ORIENTATION_CAPTURE_AGAIN") :
							i18n("SURVEY_PHOTO_ORIENTATION_PICK_AGAIN")
							)
				+ "\n\n" + orientationText;

		DialogFactory.displayOkDialogWithCustomIcon(this.getContext(),
			i18n("GENERIC_CAUTION"), dialogText, R.drawable.ic_baseline_screen_rotation_24,
			new AbstractMQuestCommand(this.getContext()) {
				@Override
				public void runCmd() {
					// Confirming the dialog restarts the camera or the picker, depending on the
					// flag passed in.
					if (isCapturePhoto)
						AbstractPhotoPreviewContentProvider.this.startPhotoModule();

					else
						AbstractPhotoPreviewContentProvider.this.startPhotoPicker();
				}
			}
		);
	}

	private boolean canInstantCrop(){
		return SurveyModel.getBoolProperty(
				this.data.getSurveyElement(),
				"questioning_question_photo_instant_crop",
				false
		);
	}

	private boolean canInstantEdit() {
		// Choice type 33 always opens the editor, whatever the instant-edit property says.
		return (this.data.getSurveyElement().getChoiceType() == 33) ||
				SurveyModel.getBoolProperty(
						this.data.getSurveyElement(),
						"questioning_question_photo_instant_edit",
						false
				);
	}

	private boolean cankeepCameraOpen(final PhotoInputViewHolder.ImageSource source){
		// Gallery picks never reopen a source after adding a photo.
		if (source != PhotoInputViewHolder.ImageSource.CAMERA)
			return false; /* only the camera can be kept open */

		return SurveyModel.getBoolProperty(
				this.data.getSurveyElement(),
				"questioning_question_photo_keep_camera_open",
				false
		);
	}

	/**
	 * @return true, if we should keep the photo-camera open after capture
	 */
	private boolean keepCameraOpen() {

		// Trace with min 2 and max 5: count 1 gives true, count 2 gives false because neither
		// comparison holds, count 3 gives true, count 5 gives false.
		final IBQuestion question = (IBQuestion) this.data.getSurveyElement();

		final int minPhotoCount = question.getMinchoice();
		final int maxPhotoCount = getMaxPhotoCount();
		final int photoCount = this.getPhotoCount();

		if (photoCount < minPhotoCount)
			return true; /* minimum number of photos not reached yet */
		else if (minPhotoCount < photoCount &&
				photoCount < maxPhotoCount)
			return true; /* above the minimum, max not reached */

		return false;
	}

	private boolean blurDetectedFaces(){
		final ISurveyElement model = super.getSurveyElementModel();
		return SurveyModel.getBoolProperty(
				model,
				"questioning_question_photo_blur_faces",
				false
		);
	}

	protected void showFaceDetectionPreview(final String photoPath,
											final boolean isNewPhoto) {
		// The "do-detect" flag is true for new photos; blur size defaults to 40 and minimum face
		// size to 5 when the element sets neither.
		final Intent intent = new Intent(this.getContext(),
				FaceDetectionPreview.class
		);

		intent.putExtra("photo-path", photoPath);
		intent.putExtra("do-detect", isNewPhoto);
		intent.putExtra(
				"user-blur-size",
				this.getElementProperty(
						"questioning_question_photo_user_blur_size",
						40
				)
		);
		intent.putExtra(
				"min-face-size",
				this.getElementProperty(
					"questioning_question_photo_face_detection_min_face_size",
					5
				)
		);


		super.startActivityForResult(intent, SHOW_FACE_DETECTION_PREVIEW_REQ_CODE);
	}
	
	/**
	 * Existing shapes are sent so the editor starts from earlier markings; the result returns the
	 * new shapes to onEditPhoto.
	 */
	protected void showPhotoEdit(final ResponseImage image) {
		final Intent intent = new Intent(this.getContext(), PhotoEditActivity.class);

		intent.putExtra("photo-path", image.getPath());
		intent.putExtra("colors", this.markingColors());
		intent.putExtra("shapes", image.getShapes());

		super.startActivityForResult(intent, EDIT_PHOTO_REQ_CODE);
	}

	protected int[] markingColors() {
		return MQuest2D.getMarkingColors(
				QuestioningController.getInstance().getQuestionnaire(),
				this.data.getSurveyElement()
		);
	}

	/**
	 * Hook receiving the edited path and shapes; the base class ignores them.
	 */
	protected void onEditPhoto(final String photoPath, final String[] shapes) {}

	/**
	 * The base class allows removing every preview; subclasses can override per index.
	 */
	protected boolean isPreviewRemovable(final int index) {
		return true;
	}

	/**
	 * Storage contract for subclasses: the cap, the current count, index lookup and add/remove
	 * callbacks all act on the same list of photos.
	 */
	protected abstract int getMaxPhotoCount();
	protected abstract int getPhotoCount();
	
	protected abstract void onPhotoAdded(final String photoPath);
	protected abstract void onPhotoRemoved(final String photoPath);
	
	protected abstract ResponseImage getPhotoAt(final int index);
	protected ResponseImage getPhoto(final String photoPath) {
		return null;
	};

	private int getFileSizeKB(String path) {
		// Integer division truncates, e.g. 1,536,000 bytes gives 1500 KB.
		return Long.valueOf(new File(path).length()).intValue()/1024;
	}


	private long getFreeSpaceMB(String path) {
		// Uses the free space of the photo's parent directory, divided down to whole megabytes.
		return (new File(path)).getParentFile().getFreeSpace()/1024/1024;
	}

	private void showPreviewMenu(final View sourceView, int row, int column) {
		final PopupMenu popupMenu = new PopupMenu(sourceView.getContext(), sourceView);
		popupMenu.getMenuInflater().inflate(R.menu.photo_preview_context_menu, popupMenu.getMenu());

		// Items are addressed by position, so the menu resource must list edit, mark and delete in
		// this order.
		popupMenu.getMenu().getItem(0).setTitle(i18n("GENERIC_EDIT"));
		popupMenu.getMenu().getItem(1).setTitle(i18n("GENERIC_MARK"));
		popupMenu.getMenu().getItem(2).setTitle(i18n("GENERIC_DELETE"));

		// A disabled response section keeps the menu open but greys out all three actions.
		final boolean isDisabled = this.disableResponseSection();
		popupMenu.getMenu().getItem(0).setEnabled(!isDisabled);
		popupMenu.getMenu().getItem(1).setEnabled(!isDisabled);
		popupMenu.getMenu().getItem(2).setEnabled(!isDisabled);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menu) {
				// Every item funnels into photoPreviewAction with its menu ID; returning true
				// marks the click as consumed.
				AbstractPhotoPreviewContentProvider.this.photoPreviewAction(menu.getItemId(), row, column);
				return true;
			}
		});

		// setForceShowIcon exists only from API 29, so older devices show the menu without icons.
		if (Build.VERSION.SDK_INT >= 29)
			popupMenu.setForceShowIcon(true);

		popupMenu.show();
	}

	private void photoPreviewAction(int menuId, int row, int column) {
		// Turns grid coordinates into a photo index, e.g. row 1, column 2 with 3 columns gives 5.
		final int photoIdx = row * this.calculateNumberOfPreviewColumns() + column;
		if(photoIdx < 0) {
			this.toast("Cannot open photo: " + photoIdx);
			return;
		}

		final ResponseImage image = this.getPhotoAt(photoIdx);
		// A missing file shows a toast and stops before any activity or dialog opens.
		if (new File(image.getPath()).exists() == false) {
			this.toast("Photo file does not exit: " + image.getPath());
			return;
		}

		if (menuId == R.id.photo_preview_crop) {
			// The wait screen shown for crop and edit is closed at the end of onActivityResult.
			this.showWaitScreen("");
			this.showPhotoCrop(image);
		} else if (menuId == R.id.photo_preview_edit) {
			this.showWaitScreen("");
			this.showPhotoEdit(image);
		} else if (menuId == R.id.photo_preview_delete)
			this.confirmDeletePhoto(image);
		else
			this.toast("Unknown photo-preview action!");
	}

	/**
	 * Launches the crop activity with the source Uri and crop options bundled under the keys it
	 * reads; the "photo-path" extra comes back in the result for the crop branch.
	 */
	protected void showPhotoCrop(final ResponseImage image) {
		final Intent intent = new Intent(this.getContext(), CropActivity.class);

		final File source = new File(image.getPath());

		final CropImageOptions cropImageOptions = new CropImageOptions();
		cropImageOptions.activityMenuIconColor = Color.BLACK;
		// Rotation is allowed in both directions, but flipping is turned off.
		cropImageOptions.allowCounterRotation = true;
		cropImageOptions.allowRotation = true;
		cropImageOptions.allowFlipping = false;

		final Bundle args = new Bundle(2);
		args.putParcelable("CROP_IMAGE_EXTRA_SOURCE", Uri.fromFile(source));
		args.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);

		intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", args);
		intent.putExtra("photo-path", image.getPath());

		super.startActivityForResult(intent, CROP_PHOTO_REQ_CODE);
	}
}
