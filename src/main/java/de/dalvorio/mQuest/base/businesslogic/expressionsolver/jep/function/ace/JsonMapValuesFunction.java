/*
 * Implements a two-argument expression function that evaluates an expression for each entry of a
 * JSON object and builds a new object with the same keys. The arguments are the object and then
 * the expression string, which is first passed through SingleQuoteCompat.prepare. Each entry is
 * bound as the parameters "it.key" and "it.value", and a fresh JepBL solves the expression against
 * the survey from the injected model. Unlike the list variant, every key is kept even when its
 * result is null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonMapValuesFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonMapValuesFunction.class);
	
	private final DependencyInjection di;
	public JsonMapValuesFunction(DependencyInjection di) {
		this.di = di;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void run(final Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			final Object expression = stack.pop();
			final Object object = stack.pop();
			
			if(!(expression instanceof String)) {
				log.error("Expecting a string expression! Returning empty object/map.");
				stack.push(new HashMap<>());
				return;
			}
			final String expr = SingleQuoteCompat.prepare((String) expression);

			// Input that is neither a JSON string nor a Map becomes an empty map, which produces
			// an empty result.
			Map<String, Object> input = JsonUtils.processInput(object);
			
			final Survey survey = di.model().survey();
			// Without a survey the function returns an empty object/map.
			if(survey == null) {
				log.error("Survey context n/a!");
				stack.push(new HashMap<>());
				return;
			}
			
			Map<String, Object> retVal = new HashMap<>();
			for(Map.Entry<String, Object> e: input.entrySet()) {
				Map<String, Object> params = new HashMap<>();
				
				params.put("it.key", e.getKey());
				params.put("it.value", e.getValue());
				
				Object res = new JepBL(di)
						.solveExpression(expr, params, survey, null);
				
				// Each result is stored under the entry's original key, so the output has the same
				// key set as the input.
				retVal.put(e.getKey(), res);
			}
			
			stack.push(retVal);
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() { return 2; }
}
