/*
 * Collects the current task's parameters whose names start with a given prefix and pushes them as
 * a new name-to-value map. The prefix is popped, then the survey and its task parameter table are
 * fetched through dependency injection, and each entry that passes taskParameterMatches is copied.
 * An empty stack, or a missing survey, task or parameter table, pushes an empty map, while a null
 * stack pushes nothing.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class GetTaskParameterStartingWithFunction extends PostfixMathCommand {
	/** The logger */
	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(GetTaskParameterStartingWithFunction.class);

	/** DI-dependency */
	private final DependencyInjection di;

	/**
	 * The number of function-parameters
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	/**
	 * Constructor
	 */
	public GetTaskParameterStartingWithFunction(DependencyInjection di) {
		super();
		this.di = di;
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run(Stack inStack) throws ParseException {
		// Check the stack
		if (null == inStack) {
			log.error("Cannot process empty stack!");
			return;
		}
		if (inStack.isEmpty()) {
			log.error("Got empty stack - seems invalid (pushing empty map)!");
			inStack.push(new HashMap());
			return;
		}
		// get data
		// The argument is popped before these checks, so on these paths only the empty map remains.
		String tmpPText = (String) inStack.pop();
		Survey tmpSurvey = di.model().survey();
		if (tmpSurvey == null) {
			log.error("Invalid survey - pushing empty map!");
			inStack.push(new HashMap());
			return;
		}
		Hashtable taskParams = tmpSurvey.getTask() == null ? null : tmpSurvey.getTask().getTaskParameter();
		if (taskParams == null) {
			log.error("No task-parameters available - pushing empty map!");
			inStack.push(new HashMap());
			return;
		}

		// put matching task-parameters into map
		Map<String, String> matchingTaskParamsMap = new HashMap<String, String>();
		// Keys are taken as Strings from a raw Hashtable, so the loop relies on every key being a
		// String.
		Set<String> keySet = taskParams.keySet();
		String paramName = null;
		String paramValue = null;
		for (String key : keySet) {
			paramName = key;
			// Values are cast to String, so a non-string value in the table throws
			// ClassCastException.
			paramValue = (String) taskParams.get(key);
			// check if we have to use this param
			if (taskParameterMatches(paramName, paramValue, tmpPText)) {
				matchingTaskParamsMap.put(paramName, paramValue);
			}
		} // end for set
		// push result
		inStack.push(matchingTaskParamsMap);
	}

	/**
	 * Matching uses only the first extra argument and ignores the value. The check is
	 * case-sensitive: for example, prefix "geo_" keeps "geo_lat" but not "Geo_lat", and an empty
	 * prefix keeps every name.
	 */
	protected boolean taskParameterMatches(String pName, String pValue, String... pParamsToRespect) {
		return pName.startsWith(pParamsToRespect[0]);
	}
}
