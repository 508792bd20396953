/*
 * A collection pass over $-expressions that reuses DispatcherSolver's context but replaces solving
 * with gathering references. For each type letter it calls the matching resolver's collect method.
 * For A and X the ids go into the expression logic's missing-refs table.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class DispatcherIdCollector extends DispatcherSolver implements IReplacementSolver {

	public DispatcherIdCollector(IBQuestionnaire questionnaire, IBResult result, int contextId, int subContextId, DependencyInjection di) {
		super(questionnaire, result, contextId, subContextId, di);
	}
		
	/**
	 * 
	 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IReplacementSolver#solve(java.lang.String, java.lang.String)
	 */
	public String solve(String type, String expression) {
		if (type != null && expression != null) {
			if (type.equals("T")) {
				// T references are collected even when the expression extensions are off.
				LinkedAnswerResolver rs=new LinkedAnswerResolver(qnnaire,result,subContextId, di.bl().responseValueBL(), di.bl().expressionBL());
				rs.collect(type,expression);
			}
			if (type.equals("F")) {
				di.bl().expressionBL().getQuestionIdsOutOfFormula(expression);
			}
			// A, P and X are collected only when MQuestConfiguration.expression_ext is set.
			if (type.equals("A") && MQuestConfiguration.expression_ext)
				(new ACLResolver(qnnaire,result,subContextId,di)).collect(type,expression,di.bl().expressionBL().getMissingRefs());
			if (type.equals("P") && MQuestConfiguration.expression_ext)
				(new PrintResolver(qnnaire,result,contextId,subContextId,di)).collect(type,expression);
			if (type.equals("X") && MQuestConfiguration.expression_ext)
				(new XACLResolver(qnnaire,result,subContextId,di)).collect(type,expression,di.bl().expressionBL().getMissingRefs());
		}
		// Always returns "", whatever the type, so each placeholder disappears from text processed
		// in this pass.
		return "";
	}
}
