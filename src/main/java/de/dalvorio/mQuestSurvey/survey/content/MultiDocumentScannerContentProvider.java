package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Multi photo question with the document scan property: the pages are taken as photos, as in
 * {@link MultiPhotoContentProvider}.
 */
public class MultiDocumentScannerContentProvider extends MultiPhotoContentProvider {

	public MultiDocumentScannerContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}
}
