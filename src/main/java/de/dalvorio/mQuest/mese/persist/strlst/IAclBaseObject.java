package de.dalvorio.mQuest.mese.persist.strlst;

/**
 * An entry of an auto completion list.
 */
public interface IAclBaseObject {

	String getKey();

	void setKey(String key);

	/**
	 * @return the kind of entry: 101 key and text, 102 several columns, 201 ride, 202 route, 203 stop
	 */
	int getType();
}
