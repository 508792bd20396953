/*
 * Compares two list arguments as sets and pushes 1 for a match, else 0. run pops both arguments
 * and turns each Object[] or List into a HashSet via extractList. It then passes the first
 * argument's set, followed by the second's, to compare. Subclasses change only compare, to test
 * containment instead of equality. A non-list argument pushes 0.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * <p>Name: ListMatchesInFunction</p>
 * 
 * <p>Description: Compares two lists and true, only iff the lists are equal
 * in both directions</p>
 */
public class ListMatchesInFunction extends PostfixMathCommand {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.get(ListMatchesInFunction.class);

	@Override
	public void run(Stack stack) {
		if(stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!");
			return;
		}

		// The second argument sits on top of the stack, so setB below ends up holding the first
		// argument.
		Object parameterB = stack.pop();
		Object parameterA = stack.pop();

		Set<Object> setA = extractList(parameterB);
		Set<Object> setB = extractList(parameterA);
	
		if(setA == null || setB == null) {
			stack.push(0);
			return;
		}
		
		stack.push(compare(setB, setA) ? 1 : 0);
	}

	private Set<Object> extractList(Object object) {
		if(!(object instanceof Object[]) && !(object instanceof List)) {
			log.info("Invalid input list");
			return null;
		}
		// Order and duplicates are lost here: [1, 1, 2] and [2, 1] compare as equal.
		return object instanceof Object[] ? new HashSet<>(Arrays.asList((Object[])object)) : new HashSet<>((List<Object>) object);
	}

	protected boolean compare(Set<Object> a, Set<Object> b) {
		return a.equals(b);
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
