/*
 * Implements a two-argument expression function that evaluates an expression once for each element
 * of a list and collects the results. The arguments are the list and then the expression string.
 * The expression is first passed through SingleQuoteCompat.prepare. The list may be a JSON array
 * string, a List or an object array. Each element is bound as the parameter "it" and solved by a
 * fresh JepBL against the current survey, taken from the injected model. Results that are null or
 * NULL_INSTANCE are dropped, so the output list can be shorter than the input.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

public class JsonListMapValuesFunction extends PostfixMathCommand {
	
	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(JsonListMapValuesFunction.class);
	
	/**
	 * Provides the survey context and is handed to each JepBL that evaluates the expression.
	 */
	private final DependencyInjection di;
	public JsonListMapValuesFunction(DependencyInjection di) {
		this.di = di;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void run(final Stack stack) {
		if(stack != null && !stack.isEmpty()) {
			
			final Object expression = stack.pop();
			final Object list = stack.pop();
			
			if(!(expression instanceof String)) {
				log.error("Expecting a string expression, returning empty list!");
				stack.push(new ArrayList<>());
				return;
			}
			final String expr = SingleQuoteCompat.prepare((String) expression);
			
			// Returns null for any input type other than a String, List or object array, which is
			// what the check below relies on.
			List<Object> input = JsonUtils.processInputAsList(list);
			
			if(input == null) {
				log.info("Invalid input type. Expecting String or List, returning empty list!");
				stack.push(new ArrayList<>());
				return;
			}
			
			final Survey survey = di.model().survey();
			// Without a survey the function returns an empty list.
			if(survey == null) {
				log.error("Survey context n/a!");
				stack.push(new ArrayList<>());
				return;
			}
			
			List<Object> retVal = new ArrayList<>();
			for(Object o: input) {
				// A new parameter map per element keeps "it" from leaking between iterations.
				Map<String, Object> params = new HashMap<>();
				params.put("it", o);
				
				Object res = new JepBL(di)
						.solveExpression(expr, params, survey, null);
				// For example, a three-element list whose second evaluation yields NULL produces a
				// two-element result.
				if(res != null && res != NullValueFunction.NULL_INSTANCE) {
					retVal.add(res);
				}
			}
			
			stack.push(retVal);
		} else {
			log.error("Stack is n/a or empty!");
		}
	}
	
	@Override
	public int getNumberOfParameters() { return 2; }
}
