/*
 * Reduces a list to one number by evaluating an expression for each element and folding the
 * numeric results with a named aggregation. run pops and type-checks the four arguments. It then
 * solves the expression once per element through a fresh JepBL, using that element's variables and
 * the current survey. Null, NULL_INSTANCE and non-numeric results are dropped, and the rest are
 * folded into the start value by avg, sum, max, min or sub.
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

public class ReduceNumericFunction extends PostfixMathCommand {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ReduceNumericFunction.class);
	private final DependencyInjection di;

	public ReduceNumericFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack stack) {
		if (stack == null || stack.isEmpty()) {
			log.error("Stack is n/a or empty!");
			return;
		}

		// Arguments come off in reverse order: aggregation, start value, expression, then the
		// list.
		Object agg = stack.pop();
		Object start = stack.pop();
		Object expr = stack.pop();
		Object list = stack.pop();
		
		try {
			// Only an Object[] is accepted, not a List; any failed check logs and pushes nothing.
			if (!(list instanceof Object[])) {
				throw new IllegalArgumentException("Invalid element list!");
			}

			if (!(expr instanceof String)) {
				throw new IllegalArgumentException("Invalid operation expression!");
			}

			if (!(start instanceof Number)) {
				throw new IllegalArgumentException("Invalid start value!");
			}
			
			if (!(agg instanceof String)) {
				throw new IllegalArgumentException("Invalid aggregation!");
			}
		} catch (IllegalArgumentException ex) {
			log.error(ex.getMessage());
			return;
		}
		
		Object[] elements = (Object[]) list;
		String expression = (String) expr;
		Double result = ((Number) start).doubleValue();
		String aggregation = (String)agg;
		
		Survey survey = di.model().survey();
		
		// Without a survey, the start value is pushed unchanged.
		if (survey == null) {
			log.error("Survey context n/a!");
			stack.push(result);
			return;
		}

		List<Object> responses = new ArrayList<Object>();
		
		for (Object obj : elements) {
			Map<String, Object> variableMap;

			// A Map element supplies its entries as variables directly; any other element is
			// reachable in the expression as "it".
			if (obj instanceof Map) {
				variableMap = (Map<String, Object>) obj;
			} else {
				variableMap = new HashMap<String, Object>();
				variableMap.put("it", obj);
			}

			Object response = new JepBL(di).solveExpression(expression, variableMap, survey, null);

			if (response != null && response != NullValueFunction.NULL_INSTANCE) {
				responses.add(response);
			}
		}

		int validCount = 0;
		
		for(Object response : responses) {
			if(!(response instanceof Number)) {
				log.error(String.format("Ignoring non-numeric-response: %s", response));
				continue;
			}
			
			validCount++;
			
			Double value = ((Number) response).doubleValue();
			
			// The start value takes part in every fold. With start 0, min over [2, 4] yields 0,
			// and avg with start 10 over [2, 4] yields (10 + 2 + 4) / 2 = 8. An unknown
			// aggregation leaves the start value.
			switch(aggregation) {
				case "avg": //fall-through
				case "sum": result += value; break;
				case "max": result = Math.max(result, value); break;
				case "min": result = Math.min(result, value); break;
				case "sub": result -= value; break;
			}
		}
		
		//average only, if at least 1 valid item exists
		result = (("avg".equals(aggregation) && validCount > 0) ? result / validCount : result); 
		
		//return un-pacified result, even if it has "invalid" semantics, like max of list of negative values: [-100, -3, -2]
		stack.push(result);
	}

	@Override
	public int getNumberOfParameters() {
		return 4;
	}

}
