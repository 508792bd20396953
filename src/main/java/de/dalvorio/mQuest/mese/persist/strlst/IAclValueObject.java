package de.dalvorio.mQuest.mese.persist.strlst;

/**
 * An auto completion list entry with one text.
 */
public interface IAclValueObject extends IAclBaseObject {

	String getString();
}
