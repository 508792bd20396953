package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <p>Name: PlainObjectFunction</p>
 * 
 * <p>Description: A vararg function, that "packs" all passed arguments into an Object,
 * as if the script had used js-expressions: { key1 : val1, key2 : val2 }</p>
 * 
 * <p><i>For possible params, refer to {@link VarargFunction} documentation</i></p>
 */
public class PlainObjectFunction extends VarargFunction {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(PlainObjectFunction.class);

	@Override
	protected void runWithVarargs(Stack<Object> parameters,
			Stack<Object> returnValue) {

		Map<String, Object> map = new HashMap<String, Object>();

		// An odd count pushes an empty map, never a partial one.
		if(parameters.size() % 2 != 0) {
			log.error(String.format("Invalid (uneven) amount [%s] of arguments. We accept only an even amount of args.", parameters.size()));
			returnValue.push(map);
			return;
		}
		
		while(!parameters.isEmpty()) {
			// Each pair pops the key first, then the value.
			Object key = parameters.pop();
			Object value = parameters.pop();
			
			// Pairs with a non-String key or a null/NULL_INSTANCE value are skipped; for a
			// repeated key, the last pair put wins.
			if(!(key instanceof String)) {
				log.error(String.format("Omitting key-value pair with non-string key: [%s = %s]!", key, value));
				continue;
			}
			
			String sKey = (String)key;
			
			//no null values - see: @NullValueFunction
			if(value == null || value == NullValueFunction.NULL_INSTANCE) {
				log.error(String.format("Omitting key-value pair with null-value: [%s = null|NULL_INSTANCE]!", key));
				continue;
			}

			map.put(sKey, value);
		}

		returnValue.push(map);
	}

}
