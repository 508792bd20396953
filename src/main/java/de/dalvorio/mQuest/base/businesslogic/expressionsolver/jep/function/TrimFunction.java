package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "trim": the argument as text without leading and trailing white space.
 */
public class TrimFunction extends PostfixMathCommand {

	public TrimFunction() {
		numberOfParameters = 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object param = stack.pop();
		String text = param == null ? "" : param.toString();
		stack.push(text.trim());
	}
}
