package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;

import java.util.Hashtable;

/**
 * Callback for the walk over a survey tree (TreeBL.applyCheckToTreeElements).
 */
public interface ITreeElementCheck
{
	/**
	 * @param elementId
	 *            the visited element
	 * @param parentId
	 *            the id of its parent (dynamic chapter) element
	 * @param subTree
	 *            the children of the element
	 * @param path
	 *            the elements on the path to the element
	 * @param isChapter
	 *            true if the element is a chapter (or dynamic chapter iteration)
	 * @return true to walk on into the children of the element
	 */
	boolean checkElement(int elementId, int parentId, SortedHashtable subTree, Hashtable path, boolean isChapter);
}
