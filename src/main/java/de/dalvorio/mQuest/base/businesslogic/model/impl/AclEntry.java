package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IAclEntry;

import java.io.Serializable;

/**
 * Entry of an autocompletion list (ACL): its key, the value shown and, for multi-column lists,
 * the columns.
 */
public class AclEntry implements IAclEntry, Serializable
{
	private static final long serialVersionUID = 1L;

	private String key = null;
	private String value = null;
	private String[] columns = null;

	public AclEntry(String key) {
		this.key = key;
	}

	public AclEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String[] getColumns() {
		return columns;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}
}
