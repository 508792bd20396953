package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Resolves an quota variable in a formula. Quotas are not evaluated here,
 * every quota variable resolves to 0.
 */
public class QuotaFormulaVariableResolver implements IVariableResolver {
	
	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(QuotaFormulaVariableResolver.class);
	
	@Override
	public Object solveVar(String variable) {
		// Every call logs and returns 0.0, whatever the variable name.
		log.info("Still using quotas :(");
		
		return Double.valueOf("0");
	}
}
