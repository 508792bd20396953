package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "parseNumeric" (alias "num"): the argument as number. Text with a decimal comma
 * or point is parsed; text that is no number gives 0.
 */
public class ParseNumericJepFunction extends PostfixMathCommand {

	public ParseNumericJepFunction() {
		numberOfParameters = 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object param = stack.pop();
		if (param instanceof Number) {
			stack.push(new Double(((Number) param).doubleValue()));
			return;
		}
		double value = 0;
		if (param != null) {
			try {
				value = Double.parseDouble(param.toString().trim().replace(',', '.'));
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
		stack.push(new Double(value));
	}
}
