/*
 * Picks the content provider class for a survey element, first by element type and then by choice
 * type, with some branches refined by element properties. The chosen provider is always given its
 * context and composite flag and then initialized, in that order, before being returned. Unknown
 * element types, and unknown media choice types, get an empty provider.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey._mq.custom.dn_cam.DNGridPhotoContentProvider;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;

public class SurveyElementContentProviderFactory {

	/**
	 * Never returns null, because the default branch also creates a provider.
	 */
	public static AbstractSurveyElementContentProvider createContentProvider(AbstractQuestionTypeActivity context, ISurveyElement surveyElement, boolean isPartOfCompositeQuestion){
		AbstractSurveyElementContentProvider contentProvider;

		int type = surveyElement.getType();
		switch (type){
		case 1: // single choice
		case 2: // multiple choice
			contentProvider = createMCContentProvider(surveyElement);
			break;
		case 3: // choices to be answered by text
			contentProvider = createUITContentProvider(surveyElement);
			break;
		case 4:	// choices to be answered by number
			contentProvider = createUINContentProvider(surveyElement);
			break;
		case 7: // rank question
			 contentProvider = new RankInputContentProvider(surveyElement);
			 break;
		case 8: // media (pictures, sound, location) as free text answer
			contentProvider = createMediaContentProvider(surveyElement);
			break;
		case 10:
			contentProvider = new HeatMapContentProvider(surveyElement);
			break;
		case 11:
			contentProvider = new DragAndDropContentProvider(surveyElement);
			break;
		case 101:
		case 102:
		case 103:
			contentProvider = new ChapterNavigationContentProvider(surveyElement);
			break;
		case 104:
			contentProvider = new DynamicChapterNavigationContentProvider(surveyElement);
			break;
		default:
			contentProvider = new EmptySurveyElementContentProvider(surveyElement);
		}

		contentProvider.setContext(context);
		contentProvider.setPartOfComposite(isPartOfCompositeQuestion);
		// Initialization comes after both setters, so anything it runs already sees the context
		// and the composite flag.
		contentProvider.initialize();

		return contentProvider;
	}

	private static AbstractSurveyElementContentProvider createMCContentProvider(ISurveyElement surveyElement) {
		// Type 1 falls into the single-choice branch; choice type 6 selects the image-map variant
		// in both branches.
		if (surveyElement.getType() == 2){
			// multiple choice question
			if (surveyElement.getChoiceType() == 6){
				return new MultiChoiceImageMapContentProvider(surveyElement);
			}
			return new MultiChoiceContentProvider(surveyElement);
		}
		else {
			// single choice question
			if (surveyElement.getChoiceType() == 6){
				return new SingleChoiceImageMapContentProvider(surveyElement);
			}
			return new SingleChoiceContentProvider(surveyElement);
		}
	}

	/**
	 * Providers for choices answered by text.
	 */
	private static AbstractSurveyElementContentProvider createUITContentProvider(ISurveyElement surveyElement) {
		int choiceType = surveyElement.getChoiceType();
		switch (choiceType) {
		case 15:
		case 16:
			return new AclContentProvider(surveyElement);
		case 27:
			// Priority runs from e-ticket NFC, through general NFC and plain text input when the
			// auto-completion list is empty, to location select, and finally ACL. The list is read
			// by casting the element to BQuestion.
			String locationName = ((BQuestion) surveyElement).getAutoCompletionList();
			if (ElementPropertiesReader.isReadETicketEnable(surveyElement)) {
				return new NfcContentProvider(surveyElement);
			}
			if(isGeneralNfcReaderEnabled(surveyElement)){
				return new GeneralNfcContentProvider(surveyElement);
			}
			if (StringUtil.isNullOrEmptyString(locationName)) {
				return new TextInputContentProvider(surveyElement);
			}
			if (isAclLocationSelect(surveyElement)) {
				return new AclLocationSelectContentProvider(surveyElement);
			}
			return new AclContentProvider(surveyElement);
		case 35:
			// Choice type 35 is handled as a single-choice question even though the element type
			// is the text type.
			return new SingleChoiceContentProvider(surveyElement);
		case 28:
				// The Aztec reader property picks a dedicated reader; otherwise the generic
				// optical code provider is used.
				if (ElementPropertiesReader.getBoolValue(surveyElement, "questioning_question_aztec_reader", false)) {
					return new AztecReaderContentProvider(surveyElement);
				}
				return new OpticalCodeContentProvider(surveyElement);
		default:
			return new TextInputContentProvider(surveyElement);
		}
	}



	/**
	 * Providers for choices answered by number; unlisted choice types get plain number input.
	 */
	private static AbstractSurveyElementContentProvider createUINContentProvider(ISurveyElement surveyElement) {
		switch (surveyElement.getChoiceType()){
		case 26:
			return new TimePickerContentProvider(surveyElement);
		case 25:
			return new DatePickerContentProvider(surveyElement);
		case 19:
			return new SeekBarInputContentProvider(surveyElement);
		default:
			return new NumberInputContentProvider(surveyElement);

		}
	}

	/**
	 * Choice types 13 and 33 share the single-photo provider, which shows its hint only for 33.
	 */
	private static AbstractSurveyElementContentProvider createMediaContentProvider(ISurveyElement surveyElement) {
		switch (surveyElement.getChoiceType()){
		case 18:
			return new NoteInputContentProvider(surveyElement);

		case 12:
			return new AudioInputContentProvider(surveyElement);

		case 21:
			return new GPSInputContentProvider(surveyElement);

		case 13:
		case 33:
			return new SinglePhotoContentProvider(surveyElement);

		case 30:
			// For multi-photo, the custom grid camera takes priority over the document scanner,
			// which takes priority over the plain multi-photo provider.
			if (useDNCameraModule(surveyElement)){
				// DN Custom
				return new DNGridPhotoContentProvider(surveyElement);
			} else if (useDocumentScanner(surveyElement)){
				return new MultiDocumentScannerContentProvider(surveyElement);
			}else{
				return new MultiPhotoContentProvider(surveyElement);
			}

		case 29:
			return new FileInputContentProvider(surveyElement);

		case 14:
			return new VideoInputContentProvider(surveyElement);

		default:
			return new EmptySurveyElementContentProvider(surveyElement);
		}
	}

	/**
	 * Only text-type elements can enable the general NFC reader; null or any other type gives
	 * false.
	 */
	public static boolean isGeneralNfcReaderEnabled(ISurveyElement question) {
		if (question != null && question.getType() == 3) {
			return new ElementPropertiesReader(question.getElementProperties()).getElementProperty("questioning_question_general_nfc_reader", false);
		}
		return false;
	}

	private static boolean useDNCameraModule(ISurveyElement surveyElement){
		return ElementPropertiesReader.getBoolValue(surveyElement, MQuestPropertyKeys.CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA, false);
	}

	private static boolean useDocumentScanner(ISurveyElement surveyElement) {
		return ElementPropertiesReader.getBoolValue(surveyElement, MQuestPropertyKeys.CLIENT_QUESTION_DOCUMENT_SCAN, false);
	}

	private static boolean isAclLocationSelect(ISurveyElement surveyElement) {
		return ElementPropertiesReader.getBoolValue(surveyElement, MQuestPropertyKeys.CLIENT_QUESTION_ACL_LOCATION_SELECT, false);
	}
}
