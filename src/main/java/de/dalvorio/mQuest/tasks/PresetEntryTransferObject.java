package de.dalvorio.mQuest.tasks;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A preset iteration of a dynamic chapter of a task: its index, labels per language and parameters.
 */
public class PresetEntryTransferObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private Hashtable<String, String> labels;
	private Hashtable<String, String> parameters;

	public PresetEntryTransferObject() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Hashtable<String, String> getLabels() {
		return labels;
	}

	public void setLabels(Hashtable<String, String> labels) {
		this.labels = labels;
	}

	public Hashtable<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable<String, String> parameters) {
		this.parameters = parameters;
	}
}
