/*
 * Implements a two-argument expression function that joins the elements of a list or object array
 * into one string. The list comes first and the delimiter second. Input that is not a list yields
 * an empty string, and a delimiter that is not a String is replaced by the empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JoinToStringFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JoinToStringFunction.class);

	@SuppressWarnings("unchecked")
	@Override
	public void run(@SuppressWarnings("rawtypes") final Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			// The delimiter is the last argument, so it sits on top of the stack and is popped
			// first.
			final Object delimiter = stack.pop();
			final Object obj = stack.pop();
			
			if(!(obj instanceof Object[]) && !(obj instanceof List)) {
				log.info("Expecting list, got: " + obj + ". Returning empty String.");
				stack.push("");
				return;
			}
			
			Object del = delimiter;
			if (!(delimiter instanceof String)) {
				log.info("Invalid delimiter. Using empty string as delimiter!");
				del = "";
			}
			
			// Arrays are wrapped with Arrays.asList so that one loop handles both input kinds
			// without copying.
			final List<Object> list = obj instanceof Object[] ? Arrays.asList((Object[]) obj) : (List<Object>) obj;
			
			final StringBuilder builder = new StringBuilder();
			// The delimiter is appended only between elements. For example, [1,2,3] with "," gives
			// "1,2,3", one element gives just that element, and an empty list gives "".
			for(int i = 0; i < list.size(); ++i) {
				builder.append(list.get(i));
				if(i < list.size() - 1) {
					builder.append(del);
				}
			}
			
			stack.push(builder.toString());
			
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() { return 2; }	
}
