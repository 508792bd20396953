package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.VarargFunction;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <p>Name: PlainArrayFunction</p>
 * 
 * <p>Description: As opposed to {@link PlainObjectFunction} js-expressions a "plain"
 * array consisting of numeric indices: [0, 1, 2, ... , n-1] instead of
 * [key1, val1, key2, val2, ... , keyn, valn]
 * </p>
 * 
 * <p><i>For possible params, refer to {@link VarargFunction} documentation</i></p>
 */
public class PlainArrayFunction extends VarargFunction {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(PlainArrayFunction.class);

	@Override
	protected void runWithVarargs(Stack<Object> parameters,
			Stack<Object> returnValue) {

		List<Object> list = new ArrayList<Object>();

		// Element order follows the pop order of parameters.
		while(!parameters.isEmpty()) {
			// Null and NULL_INSTANCE are dropped, so (1, null, 2) gives a two-element array.
			Object value = parameters.pop();
				
			//no null values - see: @NullValueFunction
			if(value == null || value == NullValueFunction.NULL_INSTANCE) {
				log.error("Omitting null-value|NULL_INSTANCE argument"); //skip value
				continue;
			}
			
			list.add(value);
		}

		// Pushes an Object[], which the list functions here accept alongside List.
		returnValue.push(list.toArray());
	}

}
