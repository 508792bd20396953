package de.dalvorio.mQuest.base.ui.model;

/**
 * An entry of an auto completion list.
 */
public interface IAclEntry {

	String getKey();

	String getValue();
}
