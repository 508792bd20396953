/*
 * Resolves formula variables that start with "A" by rewriting them into the comma syntax that
 * ACLResolver expects. It then delegates the lookup to a fresh ACLResolver built from the same
 * questionnaire, result, sub-context and dependencies.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Solve "ACL" VariableReferences. Usage of underlying ACLResolver.
 */
public class ACLFormulaVariableSolver implements IVariableResolver{
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(ACLFormulaVariableSolver.class.getCanonicalName());
	
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private final DependencyInjection di;

	
	public ACLFormulaVariableSolver(IBQuestionnaire questionnaire,
			IBResult result, int subContextId, DependencyInjection di) {
		this.qnnaire = questionnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.di = di;
	}

	/**
	 * 
	 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IVariableResolver#solveVar(java.lang.String)
	 */
	public Object solveVar(String var) {
		// A null variable or one without the leading "A" is logged and rejected with
		// IllegalStateException, so callers must route only A-variables here.
		if(var == null || var.startsWith("A")==false){
			cat.error("Expected A.. for solving GV in Formulas.");
			throw new IllegalStateException();
		}
		// Every dot becomes a comma, so "A23.5" becomes "23,5", which ACLResolver reads as
		// question 23 with ACL expression "5".
		String aclExpression = var.substring(1).replace('.', ',');
		return (new ACLResolver(qnnaire, result, subContextId,di)).solve("A", aclExpression);
	}
}
