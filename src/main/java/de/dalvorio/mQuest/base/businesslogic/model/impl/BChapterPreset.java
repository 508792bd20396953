/*
 * Holds one preset iteration of a dynamic chapter as a plain bean: an index, a label and a
 * string-to-string parameter map. Each value is set and read through its own accessor, with no
 * checks.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;

import java.io.Serializable;
import java.util.Map;

/**
 * Preset iteration of a dynamic chapter with its index, label and parameters.
 */
public class BChapterPreset implements IBChapterPreset, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 until setIndex is called, and the setter accepts any int, including negatives.
	 */
	private int index = -1;
	private String label = null;
	/**
	 * The map is stored and returned by reference, so later changes a caller makes to it show
	 * through getParameters.
	 */
	private Map<String, String> parameters = null;

	public BChapterPreset() {
		super();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
	}
}
