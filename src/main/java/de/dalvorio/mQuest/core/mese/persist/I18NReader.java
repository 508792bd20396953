package de.dalvorio.mQuest.core.mese.persist;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads a text of the serialized form whose stored value may be an i18n key.
 */
public interface I18NReader {

	/**
	 * @return the text read from the stream, translated if it is an i18n key
	 */
	String getText(DataInput in) throws IOException;
}
