package de.dalvorio.mQuest.base.businesslogic.acl;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * Filter for the rows of an autocompletion list.
 */
public interface IElementChecker
{
	/**
	 * @return true to keep the row
	 */
	boolean check(IAclBaseObject aclElement);
}
