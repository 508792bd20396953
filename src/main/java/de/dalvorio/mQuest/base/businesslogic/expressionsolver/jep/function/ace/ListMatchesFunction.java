package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * <p>Name: ListMatchesFunction</p>
 * 
 * <p>Description: For a list of arguments, it checks that all argument-values
 * are list-elements and all list-elements are argument-values</p>
 */
public class ListMatchesFunction extends VarargFunction {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.get(ListMatchesFunction.class);
	
	@Override
	protected void runWithVarargs(Stack<Object> parameters,
			Stack<Object> returnValue) {
		if(parameters.isEmpty()) {
			log.debug("Invalid argument list, assuming check is FALSE!");
			returnValue.push(0); //empty lists are not allowed
			return;
		}
		
		// The first popped parameter must be the list; every other parameter is a value compared
		// against it.
		Object ooListA = parameters.pop();
		if(!(ooListA instanceof Object[]) && !(ooListA instanceof List)) {
			log.debug("Invalid input list, assuming check is FALSE!");
			returnValue.push(0); //non-lists are not allowed
			return;
		}
		List<?> listA = ooListA instanceof Object[] ? Arrays.asList((Object[])ooListA) : (List<?>) ooListA;
		
		//iterate all stack-vars like: check if a contains all items of b and b contains vice-versa
		//this may be an expensive loop for long stacks with low agreement
		Set<Object> setB = new HashSet<>();
		// Values collapse in the set, so the values 1, 1 compare like the single value 1.
		while(parameters.size() > 0) {
			setB.add(parameters.pop());
		}
		
		returnValue.push(compare(listA, setB) ? 1 : 0);
	}

	protected boolean compare(List<?> listA, Set<Object> setB) {
		// Mutual containment ignores order and repetition: [1, 1, 2] matches the values 2, 1.
		return listA.containsAll(setB) && setB.containsAll(listA);
	}

}
