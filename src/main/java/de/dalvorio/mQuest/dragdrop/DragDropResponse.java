package de.dalvorio.mQuest.dragdrop;

/**
 * One item of a drag and drop answer: the choice that was placed and the point it was dropped
 * at. An item taken over from another question ("answers from question") also carries the id of
 * that question.
 */
public class DragDropResponse {

	private final int questionId;
	private final int choiceId;
	private final int xCoordinate;
	private final int yCoordinate;

	DragDropResponse(int questionId, int choiceId, int xCoordinate, int yCoordinate) {
		this.questionId = questionId;
		this.choiceId = choiceId;
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
	}

	/**
	 * @return an item of the question with the given id, placed at (x, y)
	 */
	public static DragDropResponse buildPresetItem(int questionId, int choiceId, int xCoordinate, int yCoordinate) {
		return new DragDropResponse(questionId, choiceId, xCoordinate, yCoordinate);
	}

	/**
	 * @return the key of the item of the given choice in the map of
	 *         {@link DragDropResponseParser#getDragAndDropResponseMap(String)}
	 */
	public static String responseItemIdFrom(int choiceId) {
		return String.valueOf(choiceId);
	}

	/**
	 * @return the id of the question the item belongs to, 0 if the item was stored without it
	 */
	public int getQuestionId() {
		return questionId;
	}

	public int getChoiceId() {
		return choiceId;
	}

	public int getxCoordinate() {
		return xCoordinate;
	}

	public int getyCoordinate() {
		return yCoordinate;
	}
}
