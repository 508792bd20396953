/*
 * Implements a three-argument expression function that replaces one key inside a global variable
 * whose stored value is a JSON object. The arguments are popped in reverse order: new JSON value,
 * key, then variable name. It reads the variable through the property DAO and parses it into a
 * map. It then writes the parsed new value under the key, serialises the map back, persists it and
 * re-applies questionnaire global variables to the result. The function pushes the key's previous
 * value as JSON, or NULL_INSTANCE when there was none or a step failed.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class GlobalVarWriteJsonFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(GlobalVarWriteJsonFunction.class);
	
	/**
	 * Supplies the DAO access used to read and write the global variable, and the business logic
	 * that re-applies global variables after a write.
	 */
	protected final DependencyInjection di;
	
	public GlobalVarWriteJsonFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run(final Stack stack) {
		// An empty or null stack only logs an error and pushes nothing.
		if(stack != null && !stack.isEmpty()) {
			
			final Object newValue = stack.pop();
			final Object key = stack.pop();
			final Object name = stack.pop();
			
			Map<String, Object> map;
			if(!(name instanceof String)) {
				log.info("Invalid argument type. Expecting an String, got: " + name);
				stack.push(NullValueFunction.NULL_INSTANCE);
				return;
			}
			// The name is checked before this read because the DAO lookup takes a String. A stored
			// value that is absent is not a String, so processInput turns it into an empty map
			// rather than null.
			String valueString = di.dao().propertyDao().getGlobalVarValue((String) name);
			map = JsonUtils.processInput(valueString);
			
			// A null map only arises when a stored string fails to parse as a JSON object.
			if(map == null) {
				log.info(String.format("Could not parse global variable %s to Map, returning NULL_INSTANCE.", valueString));
				stack.push(NullValueFunction.NULL_INSTANCE);
				return;
			}
			
			if(!(key instanceof String)) {
				log.info("Invalid argument type. Expecting an String, got: " + key);
				stack.push(NullValueFunction.NULL_INSTANCE);
				return;
			}
			Object old = map.get((String) key);
			Object oldJson = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().toJson(old);
			// A missing key and an explicit null both report NULL_INSTANCE as the previous value.
			if (old == null) {
				oldJson = NullValueFunction.NULL_INSTANCE;
			}
			// From here on, failures push the old value rather than NULL_INSTANCE, because the
			// variable and the key are already known to be valid.
			if(!(newValue instanceof String)) {
				log.info("Invalid argument type. Expecting an String, got: " + newValue);
				stack.push(oldJson);
				return;
			}

			String newValueString = (String) newValue;
			
			Object parsed = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromJson(newValueString, Object.class);
			// A null parse result is accepted only when the text is literally "null", so "null"
			// stores a null entry, while unparseable text leaves the variable unchanged.
			if(parsed == null && !"null".equals(newValueString)) {
				log.info(String.format("Could not parse value %s to Object, returning previous value or NULL_INSTANCE", newValueString));
				stack.push(oldJson);
				return;
			}

			// The steps run in this order so that the map is serialised only after the put and the
			// result is refreshed only after persisting. For example, "cfg" holding {"a":"x"} with
			// key "a" and value "\"y\"" is stored as {"a":"y"}, and the JSON of "x" is pushed.
			try {
				map.put((String) key, parsed);
				
				String newValueJson = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().toJson(map);
				di.dao().propertyDao().setGlobalVarValue((String) name, newValueJson);
				di.bl().globalVarBL().applyQuestionnaireGlobalVarsInResult();
				
				stack.push(oldJson);
			} catch (MQuestI18nMessageException e) {
				log.error("Error persisting global vars in result: " + e.getMessage());
				stack.push(NullValueFunction.NULL_INSTANCE);
			}
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	/**
	 * Tells JEP to pass exactly three arguments, matching the three pops in run.
	 */
	@Override
	public int getNumberOfParameters() { return 3; }	
}
