/*
 * Formats the current system time with a SimpleDateFormat pattern, its single JEP argument, and
 * pushes the text. Formatting problems are logged and produce an empty string instead of
 * propagating.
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
 * jep-function to print the current date using java's {@link SimpleDateFormat}. The pattern has to be
 * provided as parameter of this function.
 * 
 */
public class PrintNowFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(PrintNowFunction.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);
			
			// For example, the pattern "yyyy-MM-dd" yields the current date as a four-digit year,
			// month and day.
			String pattern = (String) stack.pop();
	
			try {
				// Locale.ENGLISH keeps month and weekday names in English whatever the device
				// locale; the Throwable catch covers a pattern the constructor rejects.
				SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
				stack.push(dateFormat.format(new Date()));
			} catch (Throwable t) {
				log.info(String.format("Cannot format date with pattern: [%s]", pattern));
				stack.push("");
			}
		} catch (ParseException e) {
			log.error("Error while parsing (printnow) function!", e);
		}
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}
}
