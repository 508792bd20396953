package de.dalvorio.core.mese.util;

/**
 * Compares two strings for {@link StringUtil#sortStrings(String[], CompareableInterface)}.
 */
public interface CompareableInterface
{
	/**
	 * @return a negative value if the two strings must swap places, else zero or a positive value
	 */
	int compare(String s1, String s2);
}
