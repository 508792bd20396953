package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * <p>Name: ListIsEmptyFunction</p>
 * 
 * <p>Description: Use with one argument, always returns true for non-lists. Expects the
 * last item on the stack to be a list object, else returns 1</p>
 */
public class ListIsEmptyFunction extends PostfixMathCommand {
	
	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ListIsEmptyFunction.class);

	@Override
	public void run(Stack stack) {
		if(stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!");
			return;
		}
		
		Object top = stack.pop();
		if(!(top instanceof Object[]) && !(top instanceof List)) {
			log.info("Invalid input list - assuming the non-list is empty, since it is not a list!");
			// Non-lists count as empty, so they push 1 just like an empty list.
			stack.push(1); //non-lists are not valid input
			return;
		}
		// Arrays and Lists are both accepted: [] pushes 1, [5] pushes 0.
		stack.push((top instanceof Object[] ? ((Object[]) top).length : ((List) top).size()) == 0 ? 1 : 0);
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}

}
