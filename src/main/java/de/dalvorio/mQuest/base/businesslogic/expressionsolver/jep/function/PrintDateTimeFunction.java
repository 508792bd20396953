/*
 * Formats a point in time, given as epoch milliseconds, with a caller-supplied SimpleDateFormat
 * pattern and pushes the text onto the JEP stack. Both arguments are popped before either is
 * validated, and invalid input or a formatting failure yields an empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * jep-function to print a date using java's {@link SimpleDateFormat}. The pattern has to be
 * provided as parameter of this function.
 * 
 */
public class PrintDateTimeFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(PrintDateTimeFunction.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);

			// JEP pushes arguments left to right, so the pattern (second argument) is on top and
			// the epoch-millis value (first argument) lies beneath it.
			Object patternObj = stack.pop();
			Object numberObj = stack.pop();

			boolean inputOk = true;

			// The pattern is checked first, so when both arguments are bad only the pattern is
			// logged; either way one "" replaces the two popped values.
			if (!(patternObj instanceof String)) {
				stack.push("");
				inputOk = false;
				log.info(String.format("Invalid pattern: [%s]", patternObj));
			} else if (!(numberObj instanceof Number)) {
				stack.push("");
				inputOk = false;
				log.info(String.format("Invalid epoch-millis: [%s]", numberObj));
			}

			if (inputOk) {
				String pattern = (String) patternObj;
				// longValue truncates fractions, e.g. a Double 1500.9 becomes 1500 ms.
				long epochMillis = ((Number) numberObj).longValue();

				try {
					// An invalid pattern makes this constructor throw, which the catch turns into
					// "".
					SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
					stack.push(dateFormat.format(new Date(epochMillis)));
				} catch (Throwable t) {
					log.info(String.format("Cannot format date-time with pattern: [%s]", patternObj));
					stack.push("");
				}
			}


		} catch (ParseException e) {
			log.error("Error while parsing (print-date/time) function!", e);
		} 
	}

	@Override
	public int getNumberOfParameters() {
		return 2;
	}
}
