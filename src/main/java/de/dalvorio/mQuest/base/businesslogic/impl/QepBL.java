/*
 * Evaluates script strings against a survey element context using an engine taken from the
 * environment adaptor. All evaluate overloads lead to the four-argument one: the survey variants
 * build the context from the survey's result, and callers without extra scope get an empty map.
 * Failures end as a logged message and a null result. The nested handler logs reported errors.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep.QepScriptEvaluator;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.HashMap;
import java.util.Map;

public class QepBL {

	public interface ErrorHandler {
		void onError(String source, String msg);
	}

	public static class LogErrorHandler {

		public static ErrorHandler get()
		{
			return new ErrorHandler(){

				@Override
				public void onError(String source, String msg) {
					// For example, message "x" from source "y" is logged as "x [y]".
					logger.error(String.format("%s [%s]", msg, source));
				}};
		}
	}
	
	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.get(QepBL.class);
	
	private final DependencyInjection di;
	private final QepScriptEvaluator qepEngine;
	
	public QepBL(DependencyInjection di) {
		this.di = di;
		// The engine is obtained once here and reused by every evaluate call on this instance.
		this.qepEngine = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().qepEngine(di);
	}
	
	public Object evaluate(Survey survey, String script) {
		return evaluate(survey, script, new HashMap<>());
	}
	
	public Object evaluate(Survey survey, String script, Map<String, Object> addScope) {
		SurveyElementContext context = SurveyElementContext.obtain(
				survey.getResult()
				);
		return evaluate(context, script, addScope);
	}
	
	
	public Object evaluate(SurveyElementContext context, String script) {
		return evaluate(context, script, new HashMap<>());
	}
	
	public Object evaluate(SurveyElementContext context, String script, Map<String, Object> addScope) {
		try {
			return qepEngine.evaluate(context, script, addScope);
		} catch (Exception e) {
			// A null result therefore means either a failure or a script that evaluated to null.
			if (e.getMessage() != null) logger.error(e.getMessage());
		}
		return null;
	}

}
