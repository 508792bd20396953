package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.FileInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoPreviewViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.dialog.FileChooserDialog;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.IOException;

/**
 * this class handles the response section (file explorer buttons and file
 * preview) of file input question.
 * 
 */
public class FileInputContentProvider extends
        AbstractSurveyElementContentProvider<FileInputContentProvider.FileInputResponse> implements
        FileChooserDialog.OnFileSelectedListener {
    
    // number of views which are always shown: the selected file indicator
    // and the file chooser buttons
    private final static int FILE_CHOOSER_VIEW_COUNT = 2;
    
    // indicates a view which holds the selected file
    private final static int PHOTO_PREVIEW_VIEW_COUNT = 1;
    
    // indicates the start index of the preview area
    private final static int PHOTO_PREVIEW_VIEW_INDEX = 2;

    // indicates the start index of the collapsed view which holds
    // the file chooser button
    private final static int FILE_INPUT_BUTTONS_INDEX = 1;

    // indicates the start index of the view which holds
    // the selection indicator. The selected file will be indicated as soon
    // a user selected a file in the file explorer
    private final static int SELECTED_FILE_INDICATOR_VIEW_INDEX = 0;
    
    /**
     * the logger
     */
    protected static final IMQuestLoggingAdaptor log = 
            AbstractLoggingAdaptorFactory.getLoggingAdaptor(
                    "FileInputContentProvider");

    /**
     * dialog of the file explorer
     */
    private FileChooserDialog fileChooserDialog;

    /**
     * Constructor
     * 
     * @param surveyElement
     */
    public FileInputContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    /**
     * 
     * @see {@link AbstractSurveyElementContentProvider#initResponseSectionModel()}.
     */
    @Override
    protected void initResponseSectionModel() {
        // A saved response is restored by rebuilding its media path from the saved extension. The
        // saved text is what the indicator shows.
        if(!StringUtil.isNullOrEmptyString(data.getSurveyElementResponseText())) {
            String ext = MediaType.getExtensionOfFileName(
                    data.getSurveyElementResponseText());
            
            // The file is null if building the path threw. The exception was already handled
            // inside getResponseFile.
            data.setResponse(new FileInputResponse(getResponseFile(ext), data
                    .getSurveyElementResponseText()));
        }

        // The dialog is created once per model initialisation and reports back to this provider
        // through onFileSelected.
        fileChooserDialog = FileChooserDialog.create(getContext(),
                FileInputContentProvider.this);
    }

    /**
     * returns a file object which is used to save the selected file. When a
     * user selects a file on the explorer this file will be copied to
     * <code>file</code>
     * 
     * @return the file
     */
    protected File getResponseFile(String extension) {
        // This stays null when getResponseFilePath throws. The exception is reported to the user,
        // not passed on.
        File responseFile = null;

        try {
            String responseFilePath = getResponseFilePath(extension);
            if (responseFilePath != null) {
                responseFile = new File(responseFilePath);
            }
        } catch (MQuestBusinessException e) {
            MQuestBusinessExceptionHandler.handle(getContext(), e);
        }

        return responseFile;
    }

    /**
     * returns the path where to copy the selected file on
     * 
     * @return the path
     * @throws MQuestBusinessException
     */
    protected String getResponseFilePath(String extension) throws MQuestBusinessException {
        IQuestionTypeController questionTypeController = getQuestionTypeController();

        String qnnaireName = questionTypeController.getQnnaireName();
        int recordID = questionTypeController.getRecordResultID();

        // The name depends on questionnaire, variable name, record id and extension, so each
        // record and question gets its own media file.
        String responseFileName = MediaControl.getMediaResponseFilename(
                qnnaireName,
                data.getSurveyElement().getVarname(),
                recordID,
                extension,
                0,
                false);

        // get file path
        return FilePersistence.getMediaDirectory(getContext()) 
                + File.separator
                + responseFileName;
    }

    /**
     * adds a preview view if the selected file is a photo. Otherwise it will
     * only return the views of the file chooser.
     * 
     * @see {@link AbstractSurveyElementContentProvider#getResponseSectionViewCount()}.
     */
    @Override
    protected int getResponseSectionViewCount() {
        // The count is 2 or 3. The preview sits at index 2, the last row, so adding or dropping it
        // never shifts the indicator or the buttons.
        int previewViewCount = isPhotoFile() ? 1 : 0;
        return FILE_CHOOSER_VIEW_COUNT + previewViewCount;
    }

    /**
     * checks if the selected file can be decoded as an image
     * 
     * @return
     */
    protected boolean isPhotoFile() {
        boolean isPhotoFile = false;

        if (data.getResponse() != null && data.getResponse().file != null) {
            // With inJustDecodeBounds only the image header is read and no pixels are allocated. A
            // non-null outMimeType means the decoder recognised the file as an image. This runs on
            // every row count query.
            BitmapFactory.Options photoFileOptions = new BitmapFactory.Options();
            photoFileOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(data.getResponse().file.getPath(),
                    photoFileOptions);

            if (photoFileOptions.outMimeType != null) {
                isPhotoFile = true;
            }

        }

        return isPhotoFile;
    }

    /**
     * binds views for the file chooser and the file preview
     * 
     * @see {@link AbstractSurveyElementContentProvider#bindViewInResponseSectionAt(int, AbstractViewHolder)}.
     */
    @Override
    protected void bindViewInResponseSectionAt(int index, AbstractViewHolder view) {
        // Rows are 0 indicator, 1 buttons, 2 preview. The casts rely on getResponseViewType giving
        // each of these positions its matching holder.
        switch (index) {
        case FILE_INPUT_BUTTONS_INDEX:
            bindFileInput((FileInputViewHolder) view);
            break;
        case PHOTO_PREVIEW_VIEW_INDEX:
            bindPhotoPreview((PhotoPreviewViewHolder) view);
            break;
        case SELECTED_FILE_INDICATOR_VIEW_INDEX:
            bindSelectedFileIndicator((SingleTextViewHolder) view);
            break;
        }

        // disable buttons if necessary
        view.setEnabled(!super.disableResponseSection());
    }

    /**
     * sets the text. It indicates that a user had selected a file. Therefore
     * the user knows that the file was pickup successful.
     * 
     * @param textView
     */
    protected void bindSelectedFileIndicator(SingleTextViewHolder textView) {
        final float scale = Screen.getDensity(getContext());
        // 5 density-independent pixels become physical pixels, e.g. 10 px at density 2.0.
        int padding = (int) (5 * scale);

        textView.setPadding(padding);
        
        // Without a selection only the label is shown, followed by a space.
        String origFileName = data.getResponse() != null ? data.getResponse().origFileName 
                : "";
                
        textView.setText(String.format(
                "%s %s", 
                I18NTexts.getI18NText("FILE_EXPLORER_SELECTED_FILE_LABEL"), 
                origFileName));
    }

    /**
     * sets the button to delete the selected file
     * 
     * @param fileInputView
     */
    protected void bindFileInput(FileInputViewHolder fileInputView) {
        // Delete is offered only while a file is selected.
        fileInputView.setDeleteEnabled(data.getResponse() != null);
    }

    /**
     * determinates the preview size and binds the image of the selected file.
     * 
     * @param preview
     */
    protected void bindPhotoPreview(PhotoPreviewViewHolder preview) {
        // hide the view while the preview size is calculated
        preview.setVisibility(View.GONE);

        // A response is present here, because this row exists only while isPhotoFile() is true,
        // and that requires a response.
        Point previewSize = getPreviewBounds(data.getResponse().file
                .getAbsolutePath(), false);

        // set default preview size
        preview.setVisibility(0, View.VISIBLE);
        preview.setPreviewBoundsAtColumn(0, previewSize);

        // and bind image
        preview.setImageAtColumn(
                0, 
                new ResponseImage(data.getResponse().file.getAbsolutePath()), 
                previewSize.x,
                BitmapCache.getInstance());
    }

    /**
     * returns the size of the image which will be shown as a preview.
     * This size differs from the original file size.
     * 
     * @param path
     *            path of the photo file
     * @param isPortrait
     *            true if the view should be orientated in portrait modus.
     *            Otherwise false
     */
    protected Point getPreviewBounds(String path, boolean isPortrait) {
        Point bounds = BitmapUtils.getPhotoFileBounds(path, isPortrait);

        // The width is capped at the preview width and never scaled up. With bounds 4000x3000 and
        // a preview width of 1000, scale is 0.25 and the result is 1000x750. A 600x400 image stays
        // 600x400.
        float width = Math.min(
                bounds.x,
                Screen.getPreviewWidth(getContext(), 1));
        
        float scale = width / bounds.x;
        float height = bounds.y * scale;

        return new Point((int) width, (int) height);
    }

    /**
     * if a response had been selected the file path will be persisted on the
     * response. In order to do this the file will be copied to the media
     * directory;<br/>
     * <br/>
     * Otherwise if the selected file had been removed the response will
     * be cleared.
     * 
     * @see {@link AbstractSurveyElementContentProvider#prepareSurveyElementResponse()}.
     */
    @Override
    protected void prepareSurveyElementResponse() {
        if (data.getResponse() != null) {
            if (data.getResponse().file == null) {
                return;
            }
            String ext = MediaType.getExtensionOfFileName(
                    data.getResponse().file.getName());

            File responseFile = getResponseFile(ext);
            if (responseFile == null) {
                return;
            }
            // The file is copied only when the selection is not already the stored media file. A
            // response restored in initResponseSectionModel already points at that path, so saving
            // again does not copy a file onto itself.
            if (!responseFile.equals(data.getResponse().file)) {
                // The old copy is deleted first because its path comes from the old response
                // text's extension and may differ from the new target.
                deleteResponseFile();
                try {
                    AbstractEnvAdaptorFactory.getInstance().copyFile(
                            data.getResponse().file,
                            responseFile);
                } catch (IOException e) {
                    // A failed copy shows a toast and is logged. It is not rethrown; the stored
                    // text is cleared because the old copy is already gone.
                    Toast.makeText(
                            activity,
                            I18NTexts.getI18NText("FILE_EXPLORER_ERROR_COPYING_FILE"),
                            Toast.LENGTH_SHORT).show();
                    
                    log.error("Error while saving selected file: " + e.getMessage());
                    data.getSurveyElement().getResponse().setResponseText("");
                    return;
                }

            }
            // The stored text is used again for its extension when the path is rebuilt in
            // initResponseSectionModel and deleteResponseFile. This is skipped if the copy above
            // failed.
            data.getSurveyElement().getResponse().setResponseText(
                    data.getResponse().file.getName());
        } else if (!StringUtil.isNullOrEmptyString(data
                .getSurveyElementResponseText())) {
            // The stored copy must be deleted before the text is cleared. deleteResponseFile reads
            // the response text to rebuild the path, so in the other order the file would stay
            // behind.
            deleteResponseFile();
            data.getSurveyElement().getResponse().setResponseText("");
        }
    }

    /**
     * deletes the selected file
     */
    private void deleteResponseFile() {
        // The stored path is rebuilt from the extension of the saved response text. Empty text
        // means nothing was stored.
        String responseText = data.getSurveyElementResponseText();
        if (!StringUtil.isNullOrEmptyString(responseText)) {
            File responseFile = getResponseFile(MediaType.getExtensionOfFileName(responseText));
            if (responseFile != null) {
                responseFile.delete();
            }
        }
    }

    /**
     * handles a click on the view and shows the file explorer or asks for
     * removing the selected file
     * 
     * @see {@link AbstractSurveyElementContentProvider#onResponseItemClicked(int, View)}.
     */
    @Override
    protected void onResponseItemClicked(int position, View view) {
        switch (view.getId()) {
        case R.id.filechooser_button_dialog:
            fileChooserDialog.show();
            break;
        case R.id.filechooser_delete_button:
            confirmDelete();
            break;
        }
    }
    
    /**
     * creates a dialog which asks a user for removing the selected file.
     */
    private void confirmDelete() {
        AbstractMQuestCommand deleteCmd = new AbstractMQuestCommand(getContext()) {

            @Override
            public void runCmd() {
                // This runs only when the user confirms the dialog.
                FileInputContentProvider.this.onFileRemoved();
            }
        };

        // display dialog
        DialogFactory.displayYesOrNoDialog(getContext(),
                I18NTexts.getI18NText("MEDIA_DELETE_TITLE"),
                I18NTexts.getI18NText("MEDIA_DELETE_MES"),
                3,
                deleteCmd,
                null);
    }

    /**
     * deletes the file and its mapping from the database, if the user had
     * confirmed to delete the file.
     */
    private void onFileRemoved() {
        // The count is taken before the model changes, so the difference can be reported as
        // inserted or removed rows.
        int oldRowCount = getResponseSectionViewCount();

        if (data.getResponse() != null) {
            String fileName = MediaType.getFileNameWithoutExtension(
                    data.getResponse().file.getName());
            
            // The media mapping is keyed by the file name without its extension.
            AbstractQuestioningBaseFactory.getInstance().getTaskDAO()
                    .deleteMappingForMediaFile(fileName);
        }

        // after clicking on yes button the response model will be
        // null and
        // the preview area will be collapsed
        data.setResponse(null);

        // after collapsing the item view hide the removed
        // image
        int rowCount = getResponseSectionViewCount();
        notifyViewCountChanged(oldRowCount, rowCount);
        // All remaining rows are rebound because the indicator text and the delete button state
        // depend on the response.
        notifyResponseItemRangeChanged(0, rowCount);

        // This runs after the model and the views are updated, so dependent elements see the new
        // state.
        triggerReaction();
    }

    /**
     * this callback will be called if a user selected a file on the view of the
     * file explorer. An existing file will be persisted on the response and on a
     * non-existing file an alert will be shown
     * 
     * @param selectedFile the selected file
     */
    @Override
    public void onFileSelected(File selectedFile) {
        // A null or missing file keeps the previous selection and only shows a toast.
        if (selectedFile != null && selectedFile.exists()) {
            int oldRowCount = getResponseSectionViewCount();

            // This keeps a reference to the chosen file in place. It is copied into the media
            // directory only in prepareSurveyElementResponse.
            data.setResponse(new FileInputResponse(selectedFile, selectedFile.getName()));

            // after selecting the file rows will be inserted
            int rowCount = getResponseSectionViewCount();
            notifyViewCountChanged(oldRowCount, rowCount);
            notifyResponseItemRangeChanged(0, rowCount);

            triggerReaction();
        } else {
            Toast.makeText(
                    getContext(), 
                    I18NTexts.getI18NText("FILE_EXPLORER_SELECTED_INVALID_FILE"), 
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * after selecting a file the view will show other child views. Therefore
     * notify which rows were inserted or removed
     * 
     * @param oldRowCount
     *            old row count
     * @param rowCount
     *            new row count
     */
    private void notifyViewCountChanged(int oldRowCount, int rowCount) {
        if (oldRowCount < rowCount) {
            // Rows are appended after the old ones: going from 2 to 3 inserts one row at index 2,
            // which is PHOTO_PREVIEW_VIEW_INDEX.
            notifyResponseItemRangeInserted(oldRowCount, rowCount
                    - oldRowCount);
        } else if (oldRowCount > rowCount) {
            // The count only ever differs by the single preview row (3 versus 2), so removal
            // starts at the old last index: going from 3 to 2 removes one row at index 2, the
            // preview.
            notifyResponseItemRangeRemoved(oldRowCount -1, oldRowCount
                            - rowCount);
        }
    }

    /**
     * if the configuration changes the preview of the selected photo file
     * has to be updated too
     * 
     * @param newConfiguration configuration information
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // Only the preview depends on screen size, through Screen.getPreviewWidth, so only that
        // row is refreshed.
        if (isPhotoFile()) {
            // if the file is a photo the preview will need to be updated
            notifyResponseItemChanged(PHOTO_PREVIEW_VIEW_INDEX);
        }
    }

    /**
     * Returns the view type of the item at <code>position</code> for the
     * purposes of view recycling.
     * 
     * @param position
     *            position to query
     * @return integer value identifying the type of the view needed to
     *         represent the item at <code>position</code>.
     */
    @Override
    protected int getResponseViewType(int position) {
        // Positions 0 to 2 each get their own type. Any other position falls back to 99.
        int type = 99;
        
        switch (position) {
        case FILE_INPUT_BUTTONS_INDEX:
            type = 709;
            break;
        case PHOTO_PREVIEW_VIEW_INDEX:
            type = 704; 
            break;
        case SELECTED_FILE_INDICATOR_VIEW_INDEX:
            type = 9003;
            break;
        }
        
        return type;
    }

    /**
     * nothing to reset for coding.
     * 
     * @param previousSurveyElementDisplayed
     * @see {@link AbstractSurveyElementContentProvider#resetChoiceForCoding(boolean)}.
     */
    @Override
    protected void resetChoiceForCoding(boolean previousSurveyElementDisplayed) {
        // FileInputContent isn't a grid and doesn't contain predefined values
    }

    /**
     * holds the selected file and its original file name.
     */
    public class FileInputResponse {

        private File file;
        private String origFileName;

        public FileInputResponse(File file, String origFileName) {
            this.file = file;
            this.origFileName = origFileName;
        }
    }
}
