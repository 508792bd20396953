/*
 * Tests whether the text form of one formula argument contains that of another; for example,
 * contains("abc", "b") gives 1.0.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "contains": contains(text, part) is 1 if the text contains the part, else 0.
 */
public class ContainsFunction extends PostfixMathCommand {

	public ContainsFunction() {
		numberOfParameters = 2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		// Arguments arrive in reverse order, so the part is popped before the text; an empty part
		// gives 1 for any non-null text.
		Object part = stack.pop();
		Object text = stack.pop();
		boolean contains = text != null && part != null && text.toString().contains(part.toString());
		stack.push(new Double(contains ? 1 : 0));
	}
}
