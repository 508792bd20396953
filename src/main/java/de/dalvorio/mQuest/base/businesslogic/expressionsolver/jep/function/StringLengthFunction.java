package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "len": the number of characters of the argument as text.
 */
public class StringLengthFunction extends PostfixMathCommand {

	public StringLengthFunction() {
		numberOfParameters = 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object param = stack.pop();
		String text = param == null ? "" : param.toString();
		stack.push(new Double(text.length()));
	}
}
