package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "splitget": splitget(text, separator, index) is the part at the index (0-based)
 * of the text split at the (literal) separator, or an empty text if there is no such part.
 */
public class SplitGetFunction extends PostfixMathCommand {

	public SplitGetFunction() {
		numberOfParameters = 3;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object indexParam = stack.pop();
		Object separator = stack.pop();
		Object text = stack.pop();
		int index;
		try {
			index = indexParam instanceof Number ? ((Number) indexParam).intValue()
					: (int) Double.parseDouble(String.valueOf(indexParam));
		} catch (NumberFormatException e) {
			throw new ParseException("splitget: invalid index " + indexParam);
		}
		String[] parts = SplitCountFunction.split(text, separator);
		stack.push(index >= 0 && index < parts.length ? parts[index] : "");
	}
}
