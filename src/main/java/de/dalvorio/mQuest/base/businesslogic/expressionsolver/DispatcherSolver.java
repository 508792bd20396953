/*
 * Solves one $-expression by choosing a resolver from its type letter. Each resolver is built
 * fresh from the shared questionnaire, result, context ids and dependencies. The resolver's output
 * replaces the expression. A null or unrecognised type, or any exception thrown by a resolver,
 * returns the expression text unchanged, and the exception is logged first.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.JepBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

public class DispatcherSolver implements IReplacementSolver {
	
	protected static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DispatcherSolver.class.getCanonicalName());
	
	protected final IBQuestionnaire qnnaire;
	protected final IBResult result;
	protected final int contextId;
	protected final int subContextId;
	protected final DependencyInjection di;
	/**
	 * Only the formula solver receives this handler; it is null when the five-argument constructor
	 * is used.
	 */
	private final JepBL.ErrorHandler errorHandler;

		
	public DispatcherSolver(IBQuestionnaire questionnaire, IBResult result, int contextId, int subContextId, DependencyInjection di) {
		this(questionnaire, result, contextId, subContextId, di, null);
	}
		
	public DispatcherSolver(IBQuestionnaire qnnaire, IBResult result, int contextId, int subContextId, DependencyInjection di, JepBL.ErrorHandler errorHandler) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.contextId = contextId;
		this.subContextId = subContextId;
		this.di = di;
		this.errorHandler = errorHandler;
	}


	/**
	 * 
	 * @see de.dalvorio.mQuest.base.businesslogic.expressionsolver.IReplacementSolver#solve(java.lang.String, java.lang.String)
	 */
	public String solve(String type, String expression) {
		try {
			if (type == null) {
				// A null type means there is nothing to dispatch, so the text is returned as it
				// is.
				return expression;
			}
			if (type.equals("T")) {
				LinkedAnswerResolver rs = new LinkedAnswerResolver(qnnaire,result,subContextId,di.bl().responseValueBL(),di.bl().expressionBL());
				return rs.solve(type,expression);
			}
			if (type.equals("F")) {
				return (new FormulaReplacementSolver(qnnaire,result,contextId,subContextId,true,di,errorHandler)).solve(type,expression);
			}
			if(type.equals("G")){
				return new GVResolver(result, di.dao().propertyDao()).solve(type, expression);
			}
			if (type.equals("A")) {
				return (new ACLResolver(qnnaire,result,subContextId,di)).solve(type,expression);
			}
			if (type.equals("P")) {
				return (new PrintResolver(qnnaire,result,contextId,subContextId,di)).solve(type,expression);
			}
			if (type.equals("X"))
				return (new XACLResolver(qnnaire,result,subContextId,di)).solve(type,expression);
			if (type.equals("V")) {
				// Reads the current survey element from the model state. If there is none, the
				// resulting exception is caught below and the expression comes back unchanged.
				int eleid = di.model().survey().state().currentSurveyElement().getSurveyElementId();
				return (new QuestVarnameResolver(di.dao().questionnaireDao(), this.qnnaire,eleid)).solve(type,expression);
			}
			if (type.equals("L")) {
				// L placeholders always resolve to empty text.
				return "";
			}
			if (type.equals("QV")) { // Returns "0"
				return "0";
			}
			if ("PHOTO".equals(type)) {
				return (new PhotoReferenceResolver(qnnaire,result,subContextId, di)).solve(type,expression);
			}
			if("U".equals(type)){
				return (new UserInputVariableResolver(qnnaire,result,di.bl().sequenceBL())).solve(type,expression);
			}
		} catch (Exception e) {
			logger.error( "Error during solving expression:" + expression, e);
		}
		// Reached for unrecognised types and after a logged exception, so the caller sees the
		// original expression instead of a failure.
		return expression;
	}
}
