package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One iteration of a dynamic chapter: an added iteration (type 101) or a preset (type 102). The
 * state is 1 (open), 2 (incomplete) or 3 (complete). The natural order puts the presets before
 * the added iterations, each by index.
 */
public class DynamicChapterIteration implements Serializable, Comparable<DynamicChapterIteration>
{
	private static final long serialVersionUID = 1L;

	private int iterationId = -1;
	private int iterationIndex = -1;
	private int iterationType = -1;
	private int iterationState = -1;
	private int parentChapterId = -1;
	private int[] iterationResultSequence = new int[0];

	public DynamicChapterIteration() {
		super();
	}

	public int getIterationId() {
		return iterationId;
	}

	public void setIterationId(int iterationId) {
		this.iterationId = iterationId;
	}

	public int getIterationIndex() {
		return iterationIndex;
	}

	public void setIterationIndex(int iterationIndex) {
		this.iterationIndex = iterationIndex;
	}

	public int getIterationType() {
		return iterationType;
	}

	public void setIterationType(int iterationType) {
		this.iterationType = iterationType;
	}

	public int getIterationState() {
		return iterationState;
	}

	public void setIterationState(int iterationState) {
		this.iterationState = iterationState;
	}

	public int getParentChapterId() {
		return parentChapterId;
	}

	public void setParentChapterId(int parentChapterId) {
		this.parentChapterId = parentChapterId;
	}

	public int[] getIterationResultSequence() {
		return iterationResultSequence;
	}

	public void setIterationResultSequence(int[] iterationResultSequence) {
		this.iterationResultSequence = iterationResultSequence;
	}

	public int compareTo(DynamicChapterIteration other) {
		// presets (102) before added iterations (101)
		if (iterationType != other.iterationType) {
			return iterationType > other.iterationType ? -1 : 1;
		}
		if (iterationIndex != other.iterationIndex) {
			return iterationIndex < other.iterationIndex ? -1 : 1;
		}
		return iterationId < other.iterationId ? -1 : (iterationId == other.iterationId ? 0 : 1);
	}

	/**
	 * Sort orders for lists of iterations.
	 */
	public static class Sort
	{
		/**
		 * Sorts the list by state (open, incomplete, complete), keeping the order within a state.
		 */
		public static void byState(List<DynamicChapterIteration> iterations) {
			Collections.sort(iterations, new Comparator<DynamicChapterIteration>() {
				public int compare(DynamicChapterIteration a, DynamicChapterIteration b) {
					return a.getIterationState() - b.getIterationState();
				}
			});
		}
	}
}
