package de.dalvorio.mQuestSurvey.survey.model;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;

/**
 * State of a drag and drop question: the value range and labels of the axes (from the element
 * properties; the y axis only for choice type 32), the items (one per choice, by item id, with the
 * file name of its picture) and where the items were dropped.
 */
public class DragAndDropModel {

	public int valueMinX;
	public int valueMaxX;
	public int valueMinY;
	public int valueMaxY;
	public String textMinX;
	public String textMaxX;
	public String textMinY;
	public String textMaxY;
	public final Map<String, String> dndElements = new LinkedHashMap<>();
	public final Map<String, DragDropResponse> responses;

	public DragAndDropModel(IQuestion question, String language) {
		valueMinX = ElementPropertiesReader.getIntValue(question, MQuestPropertyKeys.QUESTION_DND_VALUE_X_MIN, 0);
		valueMaxX = ElementPropertiesReader.getIntValue(question, MQuestPropertyKeys.QUESTION_DND_VALUE_X_MAX, 100);
		boolean twoAxes = question.getChoiceType() == 32;
		valueMinY = twoAxes ? ElementPropertiesReader.getIntValue(question, MQuestPropertyKeys.QUESTION_DND_VALUE_Y_MIN, 0) : 0;
		valueMaxY = twoAxes ? ElementPropertiesReader.getIntValue(question, MQuestPropertyKeys.QUESTION_DND_VALUE_Y_MAX, 100) : 0;
		textMinX = label(question, MQuestPropertyKeys.QUESTION_DND_LABEL_X_MIN, language);
		textMaxX = label(question, MQuestPropertyKeys.QUESTION_DND_LABEL_X_MAX, language);
		textMinY = label(question, MQuestPropertyKeys.QUESTION_DND_LABEL_Y_MIN, language);
		textMaxY = label(question, MQuestPropertyKeys.QUESTION_DND_LABEL_Y_MAX, language);
		IChoice[] choices = question.getChoices();
		for (int i = 0; choices != null && i < choices.length; i++) {
			dndElements.put(DragDropResponse.responseItemIdFrom(choices[i].getChoiceId()), choices[i].getText());
		}
		String responseText = question.getResponse() != null ? question.getResponse().getResponseText() : null;
		responses = DragDropResponseParser.getDragAndDropResponseMap(responseText);
	}

	private static String label(IQuestion question, String keyPrefix, String language) {
		return ElementPropertiesReader.getStringValue(question, keyPrefix + language, "");
	}

	/**
	 * @return the items of this question, without the items taken over from another question
	 */
	public List<DragDropResponse> filterIncludedPresetResponses(long surveyElementId) {
		List<DragDropResponse> own = new ArrayList<>();
		for (DragDropResponse response : responses.values()) {
			if (response.getQuestionId() == 0 || response.getQuestionId() == surveyElementId) {
				own.add(response);
			}
		}
		return own;
	}

	public void setItemPosition(String itemId, Point position) {
		responses.put(itemId, DragDropResponse.buildPresetItem(0, Integer.parseInt(itemId), position.x, position.y));
	}

	public void removeItem(String itemId) {
		responses.remove(itemId);
	}
}
