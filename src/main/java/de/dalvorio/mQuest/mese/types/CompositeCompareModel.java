package de.dalvorio.mQuest.mese.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The compare view of a composite question, filled by the business logic: a title, one row per
 * question of the composite, one column per iteration of its dynamic chapter and the printed
 * answer in each cell.
 */
public class CompositeCompareModel {

	private String title;
	private final List<Integer> rowQuestionIds = new ArrayList<Integer>();
	private final List<String> rowLabels = new ArrayList<String>();
	private final List<String> columnLabels = new ArrayList<String>();
	private final Map<String, String> values = new HashMap<String, String>();

	public CompositeCompareModel() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Appends the row of a question.
	 */
	public void addRow(int questionId, String label) {
		rowQuestionIds.add(Integer.valueOf(questionId));
		rowLabels.add(label);
	}

	/**
	 * @return the question ids of the rows in row order
	 */
	public int[] getRowQuestionIds() {
		int[] ids = new int[rowQuestionIds.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = rowQuestionIds.get(i).intValue();
		return ids;
	}

	/**
	 * Appends a column.
	 */
	public void addColumn(String label) {
		columnLabels.add(label);
	}

	/**
	 * Sets the text of the cell in the given row and column (both counted from 0).
	 */
	public void setValue(int row, int column, String value) {
		values.put(row + ":" + column, value);
	}
}
