package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Replaces JEP's list operator: a list literal [a, b, c] evaluates to an Object[] of its
 * elements in order.
 */
public class ObjectArrayFunction extends PostfixMathCommand {

	public ObjectArrayFunction() {
		numberOfParameters = -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object[] elements = new Object[curNumberOfParameters];
		for (int i = curNumberOfParameters - 1; i >= 0; i--) {
			elements[i] = stack.pop();
		}
		stack.push(elements);
	}
}
