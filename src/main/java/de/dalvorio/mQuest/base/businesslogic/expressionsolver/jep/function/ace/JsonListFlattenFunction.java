/*
 * Implements a one-argument expression function that flattens a list or object array by exactly
 * one level. Elements that are arrays or lists are spliced in, and all other elements are kept as
 * they are. A successful call pushes an Object array, while input that is not a list pushes an
 * empty ArrayList.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonListFlattenFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListFlattenFunction.class);

	@SuppressWarnings("unchecked")
	@Override
	public void run(final Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			final Object object = stack.pop();
			
			List<Object> list;
			
			if(object instanceof List) {
				list = ((List<Object>) object);
			} else if(object instanceof Object[]) {
				list = Arrays.asList(((Object[]) object));
			} else {
				log.error("Expecting a list, returning empty list.");
				stack.push(new ArrayList<Object>());
				return;
			}
			
			List<Object> newList = new ArrayList<>();
			// Only one level is removed. For example, [[1,2],3,[[4]]] becomes [1,2,3,[4]].
			for(Object o: list) {
				if(o instanceof Object[]) {
					newList.addAll(Arrays.asList((Object[]) o));
				} else if(o instanceof List) {
					newList.addAll((List<Object>) o);
				} else {
					newList.add(o);
				}
			}
			
			stack.push(newList.toArray(new Object[0]));
			
		} else {
			log.error("Stack is n/a or empty!");
		}
	}

	@Override
	public int getNumberOfParameters() { return 1; }
}
