package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.Set;

/**
 * For any arguments, check whether a list contains all of the listed
 * elements. The first stack item is the pattern list.
 */
public class ListContainsAllInFunction extends ListMatchesInFunction {

	/**
	 * True iff the first argument holds every element of the second; an empty second argument
	 * gives true.
	 */
	@Override
	protected boolean compare(Set<Object> a, Set<Object> b) {
		return a.containsAll(b);
	}

}
