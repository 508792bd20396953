/*
 * Implements a two-argument expression function that unwinds a list of objects on one field whose
 * value is a list. The arguments are the list and then the field name. For each input object it
 * emits one copy per entry of that field, with the field replaced by the single entry. Objects
 * lacking the field, and objects whose field value is not a list, array or JSON array string,
 * contribute nothing.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonListUnwindFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListUnwindFunction.class);
	
	@Override
	@SuppressWarnings("unchecked")
	public void run(final Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			final Object field = stack.pop();
			final Object list = stack.pop();
			
			if(!(field instanceof String)) {
				log.error("Expecting a string expression, returning empty list!");
				stack.push(new ArrayList<>());
				return;
			}
			final String f = (String) field;
			
			List<Object> input = JsonUtils.processInputAsList(list);
			
			if(input == null) {
				log.info("Invalid input type. Expecting List, returning empty list!");
				stack.push(new ArrayList<>());
				return;
			}
			
			List<Object> unwinded = new ArrayList<>();
			for(Object o: input) {
				Map<String, Object> map = JsonUtils.processInput(o);
				
				// processInput yields an empty map for elements that are not objects, so those
				// elements are skipped together with objects that lack the field.
				if(map.isEmpty() || !map.containsKey(f)) {
					continue;
				}
				
				List<Object> fieldList = JsonUtils.processInputAsList(map.get(f));
				
				if(fieldList == null) {
					continue;
				}
				
				for(Object fieldEntry: fieldList) {
					// Serialising the element and parsing it again gives each emitted entry its
					// own map. Without this, putting the field would overwrite one shared map for
					// every entry.
					Map<String, Object> original = JsonUtils.processInput(JsonUtils.toJsonString(o));
					original.put(f, fieldEntry);
					// For example, [{"id":1,"tags":["x","y"]}] unwound on "tags" gives one entry
					// with tags "x" and another with tags "y", both keeping id 1.
					unwinded.add(original);
				}
			}
			
			stack.push(unwinded);
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() { return 2; }
}
