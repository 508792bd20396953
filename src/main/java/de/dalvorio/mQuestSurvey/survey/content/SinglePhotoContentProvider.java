/*
 * Answers a single-photo question on top of the multi-photo provider, capped at one photo stored
 * under the path for index 0. When the quick-photo property is set, the camera permission is
 * requested on the first resume that finds no photo. When the marking-reference property names
 * another question, that question's photo is copied into this question's own photo path so it can
 * be marked. The referenced photo is either a single photo or a chosen entry of a multi-photo
 * answer. A hint row is shown while no such photo exists. The copy and its task mapping are
 * deleted once the referenced photo has gone. The saved response text is the photo's file
 * extension.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.Gravity;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SinglePhotoContentProvider extends MultiPhotoContentProvider {

	/**
	 * Set by getReferencedPhotoFile when the lookup throws; initMarkablePhotoReference returns
	 * early then, so a failed lookup never deletes an existing markable copy.
	 */
	private boolean referenceLookupFailed;

	public SinglePhotoContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		super.initResponseSectionModel();
		// Runs after the parent's setup because it adds to the response map the parent prepares.
		initMarkablePhotoReference();
	}

	@Override
	protected String getNextPhotoPath() throws MQuestBusinessException {
		return getPhotoFilePath(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		triggerInitAction();
	}

	private void triggerInitAction() {
		boolean quickPhoto = ElementPropertiesReader.getBoolValue(data.getSurveyElement(), "questioning_question_quick_photo",false);
		// Skipped inside composite questions. The flag is set before the permission request, so
		// the quick photo is started at most once for this element's data even though onResume
		// runs repeatedly.
		if (quickPhoto && !isPartOfComposite && !data.wasInitialActionTriggered()) {
			if (getPhotoCount() == 0) {
				data.setInitialActionTriggered(true);
				checkPermission();
			}
		}
	}

	@Override
	protected boolean canQuickClick() {
		// Quick clicking is allowed only once a photo exists.
		return getPhotoCount() > 0;
	}

	@Override
	protected void initFilePaths() {
		// Starts from an empty map keyed by photo path before the parent's compatibility
		// initialization.
		data.setResponse(new HashMap<String, ResponseImage>());
		super.compatibilityInitialization();
	}

	@Override
	protected void prepareSurveyElementResponse() {
		// With no photo the response text becomes an empty string.
		String photoFileExtension = "";
		if (getPhotoCount() > 0){
			String photoFilePath = getPhotoAt(0).getPath();
			photoFileExtension = MediaType.getExtensionOfFileName(photoFilePath);
		}

		data.getSurveyElement().getResponse().setResponseText(photoFileExtension);
	}

	@Override
	protected boolean showHint(int position) {
		// The hint is shown at every position, but only for choice type 33.
		return data.getSurveyElement().getChoiceType() == 33;
	}

	@Override
	protected int getResponseViewType(int position) {
		// View type 9003 is the hint row used while a reference is configured and no photo is
		// held.
		if (hasReferencedPhotoQuestion() && data.getResponse().isEmpty()){
			return 9003;
		}
		else {
			return super.getResponseViewType(position);
		}
	}

	@Override
	protected void bindViewInResponseSectionAt(int position,
			AbstractViewHolder holder) {
		// Testing the view type reuses the same condition as getResponseViewType, so binding and
		// view type cannot disagree.
		if (getResponseViewType(position) == 9003){
			bindNoPhotoReferenceHint((SingleTextViewHolder) holder);
		}
		else {
			super.bindViewInResponseSectionAt(position, holder);
		}
	}

	private void bindNoPhotoReferenceHint(
			SingleTextViewHolder holder) {
		holder.setPadding((int)(Screen.getDensity(getContext()) * 5));
		holder.setText(I18NTexts.getI18NText("MARKING_PHOTO_WITH_REFERENCE_NO_PHOTO"));
		holder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onPhotoRemoved(String photoPath) {
		super.onPhotoRemoved(photoPath);
		// Re-running the reference setup after a removal copies the referenced photo again if it
		// still exists, so removing a marked photo restores the unmarked original.
		if (hasReferencedPhotoQuestion()){
			initMarkablePhotoReference();
		}
	}

	private String getReferencedPhotoQuestion() {
		return ElementPropertiesReader.getStringValue(data.getSurveyElement().getElementProperties(),
				"questioning_question_marking_photo_reference", null);
	}

	private boolean hasReferencedPhotoQuestion(){
		return getReferencedPhotoQuestion() != null;
	}

	private void initMarkablePhotoReference(){
		String question = getReferencedPhotoQuestion();
		if (question == null){
			return;
		}

		File referencedPhotoFile = getReferencedPhotoFile(question);
		if (referenceLookupFailed){
			return;
		}
		String photoFilePath = nextPhotoPath();
		if (photoFilePath == null){
			return;
		}

		File markablePhotoFile = new File(photoFilePath);

		// Referenced photo present and copy missing: copy it. Both present: keep the copy. Both
		// missing: nothing to do. Referenced photo missing but copy present: delete the copy,
		// clear the response and remove its task mapping.
		if ((referencedPhotoFile != null && referencedPhotoFile.exists()) || !markablePhotoFile.exists()){
			if (referencedPhotoFile != null && referencedPhotoFile.exists() && !markablePhotoFile.exists()){
				try {
					FilePersistence.copyFile(getContext(), referencedPhotoFile, markablePhotoFile);
					// Registering the copied file in the response map makes the photo count 1,
					// which hides the hint row.
					data.getResponse().put(photoFilePath, new ResponseImage(photoFilePath));
				} catch (IOException e) {
					// A failed copy is reported as media error 108 and leaves the response
					// unchanged.
					handleException(new MediaException(108));
				}
			}
			// otherwise nothing has to be copied
		}
		else {
			//delete markable files from storage
			markablePhotoFile.delete();
			data.getResponse().clear();

			String markablePhotoFileName = MediaType.getFileNameWithoutExtension(markablePhotoFile.getName());
			// The task mapping is keyed by the file name without its extension.
			AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(markablePhotoFileName);
		}
	}

	/**
	 * Returns null after handling the exception, which initMarkablePhotoReference takes as a
	 * reason to stop.
	 */
	private String nextPhotoPath(){
		String photoFilePath = null;
		try {
			photoFilePath = getNextPhotoPath();
		} catch (MQuestBusinessException e) {
			handleException(e);
		}
		return photoFilePath;
	}

	private File getReferencedPhotoFile(String question){
		File photoFile = null;
		// Reset on every call so only the latest lookup decides.
		referenceLookupFailed = false;

		if (question == null){
			return null;
		}

		try {
			int questionId =
					QuestioningController.getInstance().getQuestionVariable(question).getQuestionId();

			IBQuestion q = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestion(questionId, (IBQuestionnaire) getQuestionTypeController().getQuestionnaire());

			if (q != null){
				// Choice type 13 is a single photo; its file is the index-0 photo name under the
				// media directory.
				if (q.getChoiceType() == 13){
					String photoFileName = getPhotoFileName(q.getVarname(), 0);
					String mediaDir = FilePersistence.getMediaDirectory(getContext());
					String completeFilePath = mediaDir + File.separator + photoFileName;
					photoFile = new File(completeFilePath);
				}
				else if (q.getChoiceType() == 30){
					// Multiphoto Question , select index
					int selectedIndex = ElementPropertiesReader.getIntValue(data.getSurveyElement(), "questioning_question_marking_multiphoto_index", 1) - 1;
					// The property is 1-based, so 3 selects index 2; the default 1 gives index 0,
					// and values below 1 are clamped to 0.
					selectedIndex = Math.max(0, selectedIndex);
					String qnnaire = getQuestionTypeController().getQnnaireName();
					int responseId = getQuestionTypeController().getRecordResultID();

					IBResult result = AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResult(qnnaire, responseId);
					IBResponse response = AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResponse(qnnaire, result, -1L, questionId);

					// The referenced answer's response text holds the multi-photo ids; a missing
					// response yields null text.
					String multiIndices = response != null ? response.getResponseText() : null;

					List<Long> idList = MediaControl.multiPhotoIndicesFromResponse(multiIndices);
					// An index beyond the stored ids leaves photoFile null, which
					// initMarkablePhotoReference treats as a missing referenced photo.
					if (selectedIndex < idList.size()) {
						final Long selectedId = idList.get(selectedIndex);

						String photoFileName = MediaControl.getMediaResponseFilename(qnnaire, q.getVarname(), responseId, 30, 0, selectedId);
						String mediaDir = FilePersistence.getMediaDirectory(getContext());
						photoFile = new File(mediaDir, photoFileName);
					}
				}
			}

		} catch (IllegalArgumentException | MQuestBusinessException e) {
			referenceLookupFailed = true;
		}

		return photoFile;
	}

	@Override
	protected int getMaxPhotoCount() {
		// Caps the parent's multi-photo handling at a single photo.
		return 1;
	}

}
