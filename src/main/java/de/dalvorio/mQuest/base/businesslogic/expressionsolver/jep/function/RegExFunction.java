package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * JEP function "match": match(text, pattern) is 1 if the text matches the regular expression,
 * else 0. The match is done by the platform's environment adaptor.
 */
public class RegExFunction extends PostfixMathCommand {

	public RegExFunction() {
		numberOfParameters = 2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object pattern = stack.pop();
		Object text = stack.pop();
		boolean matches = text != null && pattern != null && AbstractQuestioningBaseFactory.getInstance()
				.getQuestioningEnvAdaptor().matchRegEx(text.toString(), pattern.toString());
		stack.push(new Double(matches ? 1 : 0));
	}
}
