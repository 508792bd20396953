/*
 * Collects the iterations of one dynamic chapter, keyed by iteration id, together with that
 * chapter's id and variable name. The sorted view and the two counters read the map afresh on each
 * call, so they reflect every change made through the map returned by the getter.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The iterations of one dynamic chapter in a result, by iteration id.
 */
public class DynamicChapterResults implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int chapterId = -1;
	private String dynChapterVarname = null;
	/**
	 * Starts empty, but the setter can replace it with null; the sorted view and the counters both
	 * check for that case.
	 */
	private HashMap<Integer, DynamicChapterIteration> dynamicChapterIterations = new HashMap<Integer, DynamicChapterIteration>();

	public DynamicChapterResults() {
		super();
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getDynChapterVarname() {
		return dynChapterVarname;
	}

	public void setDynChapterVarname(String dynChapterVarname) {
		this.dynChapterVarname = dynChapterVarname;
	}

	public HashMap<Integer, DynamicChapterIteration> getDynamicChapterIterations() {
		return dynamicChapterIterations;
	}

	public void setDynamicChapterIterations(HashMap<Integer, DynamicChapterIteration> dynamicChapterIterations) {
		this.dynamicChapterIterations = dynamicChapterIterations;
	}

	/**
	 * @return the iterations in their natural order, presets first
	 */
	public SortedSet<DynamicChapterIteration> getSortedDynamicChapterIterations() {
		// A null map gives null here rather than an empty set, so callers must check before they
		// iterate.
		if (dynamicChapterIterations == null) {
			return null;
		}
		// The TreeSet orders the iterations by their own comparison, and iterations that compare
		// as equal keep only one entry, so the set can hold fewer elements than the map.
		return new TreeSet<DynamicChapterIteration>(dynamicChapterIterations.values());
	}

	public int countDynamicIterations() {
		// Counts the iterations whose type code is 101.
		return countIterations(101);
	}

	public int countPresetIterations() {
		return countIterations(102);
	}

	/**
	 * Walks every value in the map and counts those whose type equals the argument; the result is
	 * 0 for a null or empty map.
	 */
	private int countIterations(int type) {
		int count = 0;
		if (dynamicChapterIterations != null) {
			for (DynamicChapterIteration iteration : dynamicChapterIterations.values()) {
				if (iteration.getIterationType() == type) {
					count++;
				}
			}
		}
		return count;
	}
}
