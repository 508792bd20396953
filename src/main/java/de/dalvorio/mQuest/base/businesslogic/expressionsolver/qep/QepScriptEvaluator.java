/*
 * Declares the one operation for running a QEP script in a survey element's context, with per-call
 * variable overrides.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep;

import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;

import java.util.Map;

public interface QepScriptEvaluator {
    Object evaluate(SurveyElementContext contxt, String script, Map<String, Object> overrideVariables);

}
