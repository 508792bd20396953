package de.dalvorio.mQuest.dragdrop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the response text of a drag and drop question. The items are separated by
 * ";", each written as <code>choiceId=x/y</code> or, with its question,
 * <code>questionId:choiceId=x/y</code>, for example <code>12:4=30/80;12:5=10/20</code>.
 */
public class DragDropResponseParser {

	private static final String ITEM_DELIMITER = ";";

	private DragDropResponseParser() {
	}

	/**
	 * @return the items of the response text in their order; items that cannot be read are left
	 *         out, and an empty or null text gives an empty list
	 */
	public static List<DragDropResponse> parseDragAndDropString(String responseText) {
		List<DragDropResponse> responses = new ArrayList<DragDropResponse>();
		if (responseText == null)
			return responses;
		for (String item : responseText.split(ITEM_DELIMITER)) {
			DragDropResponse response = parseItem(item.trim());
			if (response != null)
				responses.add(response);
		}
		return responses;
	}

	private static DragDropResponse parseItem(String item) {
		int eq = item.indexOf('=');
		int slash = item.indexOf('/', eq + 1);
		if (eq < 0 || slash < 0)
			return null;
		String id = item.substring(0, eq);
		int colon = id.indexOf(':');
		try {
			int questionId = colon < 0 ? 0 : Integer.parseInt(id.substring(0, colon).trim());
			int choiceId = Integer.parseInt(id.substring(colon + 1).trim());
			int x = Integer.parseInt(item.substring(eq + 1, slash).trim());
			int y = Integer.parseInt(item.substring(slash + 1).trim());
			return new DragDropResponse(questionId, choiceId, x, y);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the items of the response text by {@link DragDropResponse#responseItemIdFrom(int)}
	 *         of their choice
	 */
	public static Map<String, DragDropResponse> getDragAndDropResponseMap(String responseText) {
		Map<String, DragDropResponse> map = new LinkedHashMap<String, DragDropResponse>();
		for (DragDropResponse response : parseDragAndDropString(responseText))
			map.put(DragDropResponse.responseItemIdFrom(response.getChoiceId()), response);
		return map;
	}

	/**
	 * @param withQuestionId true to write the question id of each item
	 * @return the response text of the items
	 */
	public static String responsesToString(List<DragDropResponse> responses, boolean withQuestionId) {
		StringBuilder sb = new StringBuilder();
		for (DragDropResponse response : responses) {
			if (sb.length() > 0)
				sb.append(ITEM_DELIMITER);
			if (withQuestionId)
				sb.append(response.getQuestionId()).append(':');
			sb.append(response.getChoiceId()).append('=').append(response.getxCoordinate()).append('/').append(response.getyCoordinate());
		}
		return sb.toString();
	}
}
