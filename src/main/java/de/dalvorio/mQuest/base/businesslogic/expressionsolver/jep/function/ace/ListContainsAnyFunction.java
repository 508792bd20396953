package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import java.util.List;
import java.util.Set;

/**
 * For any arguments, check whether at least one of the listed elements is
 * contained in the list. Returns 0 if first argument is not a list.
 */
public class ListContainsAnyFunction extends ListMatchesFunction {

	@Override
	protected boolean compare(List<?> listA, Set<Object> setB) {
		// Intersects in place; setB is built fresh for each call, and an empty setB always gives
		// false.
		setB.retainAll(listA);
		return setB.size() > 0;
	}

}
