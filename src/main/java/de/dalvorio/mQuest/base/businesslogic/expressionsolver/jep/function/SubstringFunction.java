package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "substr": substr(text, begin) or substr(text, begin, end) returns the part of the
 * text from index begin (0-based) up to but excluding index end. Indexes are limited to the
 * text, so substr("abc", 1, 10) gives "bc".
 */
public class SubstringFunction extends PostfixMathCommand {

	public SubstringFunction() {
		numberOfParameters = -1;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n == 2 || n == 3;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object endParam = curNumberOfParameters == 3 ? stack.pop() : null;
		Object beginParam = stack.pop();
		Object textParam = stack.pop();
		String text = textParam == null ? "" : textParam.toString();
		int begin = Math.max(0, Math.min(text.length(), toIndex(beginParam)));
		int end = endParam == null ? text.length() : Math.max(begin, Math.min(text.length(), toIndex(endParam)));
		stack.push(text.substring(begin, end));
	}

	private static int toIndex(Object param) throws ParseException {
		if (param instanceof Number) {
			return ((Number) param).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(param));
		} catch (NumberFormatException e) {
			throw new ParseException("substr: invalid index " + param);
		}
	}
}
