package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.Set;

/**
 * For any arguments, check whether at least one of the listed elements is
 * contained within the pattern list. The first stack item is the pattern list.
 */
public class ListContainsAnyInFunction extends ListMatchesInFunction {

	@Override
	protected boolean compare(Set<Object> a, Set<Object> b) {
		// Intersects in place on a fresh copy, so the arguments stay unchanged; no overlap gives
		// false.
		b.retainAll(a);
		return !b.isEmpty();
	}

}
