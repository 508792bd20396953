/*
 * Implements a two-argument expression function that extracts the value at a dot-separated path
 * from each element of a list or array. The arguments are the list and then the path. Each element
 * is parsed with JsonUtils.processInput and resolved with JsonUtils.traverse. Elements that are
 * not objects, or that resolve to null, are left out, so the output can be shorter than the input.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

@SuppressWarnings({"unchecked", "rawtypes"})
public class JsonListGetEachFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListGetEachFunction.class);

	public void run(Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			final Object path = stack.pop();
			final Object result = stack.pop();
			
			boolean isArray = false;
			// The assignment inside the condition records which kind of input arrived, so that the
			// conversion to an Object array further down can pick the right cast.
			if(!(isArray = result instanceof Object[]) && !(result instanceof List)) {
				stack.push(new ArrayList<Object>());
				return;
			}
			
			if(!(path instanceof String)) {
				log.debug("Ignoring non-String input-type, returning empty list!");
				stack.push(new ArrayList<Object>());
				return;
			}
			
			final String[] parts = ((String) path).split("\\.");
			
			List<Object> list = new ArrayList<>();
			
			final Object[] objects = isArray ? (Object[]) result : ((List) result).toArray();
			
			for(Object o: objects) { // pull 1 layer down
				Map<String, Object> m = JsonUtils.processInput(o);
				
				// Elements that are neither JSON strings nor maps come back as empty maps and are
				// skipped here.
				if(!m.isEmpty()) {
					Object r = JsonUtils.traverse(m, parts);
					// For example, [{"a":{"b":1}},{"a":{}}] with "a.b" yields [1], because the
					// second element resolves to null.
					if(r != null) {
						list.add(r);
					}
				}
			}
			stack.push(list.toArray(new Object[0]));
			
		} else {
			log.debug("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() {
		return 2;
	}
}
