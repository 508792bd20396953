package de.dalvorio.mQuest.mese.persist.strlst;

/**
 * An auto completion list entry with several columns, one of which is the value.
 */
public interface IAclMultiValueObject extends IAclBaseObject {

	String[] getColumns();

	/**
	 * @return the column that is the value of the entry
	 */
	String getValue();
}
