package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ChoiceFilterBL {
	/**
	 * Stored keys are built from this prefix, so changing it leaves values saved under the old
	 * prefix unreachable.
	 */
	public static final String CHOICE_FILTER_CACHE_KEY_PREFIX = "choice-filter-chache_";
	private final DependencyInjection di;

	public ChoiceFilterBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * For example, surveyId 12 and elementId 345 give "choice-filter-chache_12_345".
	 */
	public static String getChoiceFilterCacheKey(int surveyId, int elementId) {
		return CHOICE_FILTER_CACHE_KEY_PREFIX + surveyId + "_" + elementId;
	}

	public String getCachedFilterInput(int questionnaireId, int surveyElementId) {
		String choiceFilterCacheKey = getChoiceFilterCacheKey(questionnaireId, surveyElementId);
		return di.dao().propertyDao().getUTF(choiceFilterCacheKey, true, true);
	}

	/**
	 *
	 * @param filterInput the text to filter the choice texts with
	 * @param element the current survey element to filter the choices of
	 * @param surveyId the id of the current survey
	 * @return the choices of the given current element filtered by input text
	 */
	public IChoice[] getFilteredChoices(String filterInput, ISurveyElement element, int surveyId) {
		// The input is stored before filtering, even when it is empty, so getCachedFilterInput
		// later returns the last value typed, including an empty one.
		cacheFilterInputForSurveyElement(filterInput, element, surveyId);
		return filterChoicesWithInput(element, filterInput);
	}

	/**
	 * Delete the cached filter input of all chapters of a questionnaire that have a rotation schedule.
	 *
	 * @param questionnaire the questionnaire to delete the filter values of
	 * @param surveyId is required to identify the current survey scope
	 */
	public void deleteCachedFilterKeysForChapters(IBQuestionnaire questionnaire, int surveyId) {
		SortedHashtable chapters = questionnaire.getChapters();
		if (chapters != null) {
			Enumeration enu = chapters.elements();
			while (enu.hasMoreElements()) {
				IBChapter chapter = (IBChapter) enu.nextElement();
				// Only chapters with a rotation schedule lose their stored filter input. Other
				// chapters keep theirs.
				if (chapter.getRotationsSchedule() != null) {
					String choiceFilterCacheKey = getChoiceFilterCacheKey(surveyId, chapter.getSurveyElementId());
					di.dao().propertyDao().removeProperty(choiceFilterCacheKey, true);
				}
			}
		}

	}

	/**
	 * Filter over all choices. The filtering is dependent on the config property
	 * questioning_chapter_overview_textsearch_option_fulltextsearch
	 * true: Do a full text search
	 * false: Do a prefix search
	 *
	 * @return the filtered choices
	 */
	private IChoice[] filterChoicesWithInput(ISurveyElement element, String filterInput) {
		IChoice[] resultingChoices = new IChoice[0];
		IChoice[] elementChoices = element.getChoices();
		// Empty input returns the element's own choices array unchanged, which may be null. A null
		// filterInput fails here. Non-empty input with no choices gives an empty array.
		if (filterInput.length() == 0) {
			return elementChoices;
		} else {
			if (elementChoices != null && elementChoices.length > 0) {
				List tmpList = new ArrayList();

				boolean isFullTextSearch = ElementPropertiesReader.getBoolValue(element,
						"questioning_chapter_overview_textsearch_option_fulltextsearch", false);

				boolean appendChapterState = SurveyModel.appendChapterState(element, di);

				for (int i = 0; i < elementChoices.length; i++) {

					String choiceText = elementChoices[i].getText();

					// prepare choice text of chapter overview elements
					choiceText = prepareChoiceText(choiceText, element, appendChapterState);

					if (isFullTextSearch) {
						// Both sides are lower-cased with the default locale, so matching ignores
						// case. The full-text option matches anywhere in the text; otherwise only
						// the start is checked.
						if (choiceText.toLowerCase().contains(filterInput.toLowerCase())) {
							tmpList.add(elementChoices[i]);
						}
					} else {
						if (choiceText.toLowerCase().startsWith(filterInput.toLowerCase())) {
							tmpList.add(elementChoices[i]);
						}
					}
				}
				// The zero-length array only sets the element type. The list is copied into a new
				// array in the original choice order.
				return (IChoice[]) tmpList.toArray(resultingChoices);
			} else {
				return resultingChoices;
			}
		}
	}

	private String prepareChoiceText(String choiceText, ISurveyElement element, boolean appendChapterState) {
		// prepare choice text of chapter overview elements
		if (QuestionType.isSurveyElementOfTypeChapter(element)) {

			// appending of chapter state disabled
			if (!appendChapterState) {
				return choiceText;
			}

			// remove chapter state information, because it is not relevant for filtering
			int moveEndParenthesisIndex = choiceText.indexOf("[");
			// The index must be above 0, so a text starting with "[" is kept whole rather than
			// reduced to an empty string. "Intro [done]" becomes "Intro " with its trailing space.
			if (moveEndParenthesisIndex > 0) {
				return choiceText.substring(0, moveEndParenthesisIndex);
			}

		}
		return choiceText;
	}

	private void cacheFilterInputForSurveyElement(String filterInput, ISurveyElement element, int surveyId) {
		String choiceFilterCacheKey = getChoiceFilterCacheKey(surveyId, element.getSurveyElementId());
		di.dao().propertyDao().setUTF(choiceFilterCacheKey, filterInput, true);
	}

}
