/*
 * Returns the element of a list or array at a numeric index, counting from the end for negative
 * indices. run pops the index and then the list. Each invalid case pushes
 * NullValueFunction.NULL_INSTANCE instead of failing: a non-list, a non-number, or an index out of
 * range.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * <p>Name: ObjectAtIndexFunction</p>
 * 
 * <p>Description: Selects an object at a given index from a list and pushes it
 * onto the stack</p>
 */
public class ObjectAtIndexFunction  extends PostfixMathCommand {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
			.get(ObjectAtIndexFunction.class);

	@Override
	public void run(Stack stack) {
		if(stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!");
			return;
		}

		// The index is the second argument, so it comes off the stack first.
		Object argB = stack.pop();
		Object argA = stack.pop();
		
		if(!(argA instanceof Object[]) && !(argA instanceof List)) {
			log.debug("Invalid list type. Expecting List, returning NULL_INSTANCE!");
			stack.push(NullValueFunction.NULL_INSTANCE);
			return;
		}

		List listA = (argA instanceof Object[]) ? Arrays.asList((Object[])argA) : (List)argA;
		
		if(!(argB instanceof Number)) {
			log.debug("Ignoring non-Number input-type, returning NULL_INSTANCE!");
			stack.push(NullValueFunction.NULL_INSTANCE);
			return;
		}
		
		// intValue truncates, so an index of 1.9 selects element 1.
		int indexB = ((Number)argB).intValue();
		indexB = indexB < 0 ? indexB + listA.size() : indexB; //support negative index
		
		// With three elements, -1 maps to 2, while -4 maps to -1 and is rejected here.
		if(indexB < 0 || indexB >= listA.size()) {
			log.debug("Ignoring index out of range, returning NULL_INSTANCE!");
			stack.push(NullValueFunction.NULL_INSTANCE);
			return;
		}

		stack.push(listA.get(indexB));
	}

	/* (non-Javadoc)
	 * @see org.nfunk.jep.function.PostfixMathCommand#getNumberOfParameters()
	 */
	@Override
	public int getNumberOfParameters() {
		return 2;
	}

}
