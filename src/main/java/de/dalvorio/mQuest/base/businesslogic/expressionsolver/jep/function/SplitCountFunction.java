package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;
import java.util.regex.Pattern;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "splitcount": splitcount(text, separator) is the number of parts the text has
 * when split at the (literal) separator; an empty text has no parts.
 */
public class SplitCountFunction extends PostfixMathCommand {

	public SplitCountFunction() {
		numberOfParameters = 2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object separator = stack.pop();
		Object text = stack.pop();
		stack.push(new Double(split(text, separator).length));
	}

	/**
	 * Splits the text at the literal separator, keeping empty parts; null or empty text gives no
	 * parts.
	 */
	static String[] split(Object text, Object separator) {
		if (text == null || text.toString().length() == 0) {
			return new String[0];
		}
		if (separator == null || separator.toString().length() == 0) {
			return new String[] { text.toString() };
		}
		return text.toString().split(Pattern.quote(separator.toString()), -1);
	}
}
