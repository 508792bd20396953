/*
 * Evaluates a script for one survey element. The QEP evaluator is created once per engine and
 * wired to a provider of platform functions. For each evaluation, that provider's
 * context-sensitive functions are pointed at the element.
 */
package de.dalvorio.mQuestSurvey.modules.functions

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep.QepScriptEvaluator
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext
import de.dalvorio.mqp.qep.eval.QepEvaluator

class QepEngine(val di: DependencyInjection) : QepScriptEvaluator {
    private val functionsProvider = QepPlatformFunctionsProvider(di)
    private val evaluator = QepEvaluator(platformFunctionsProvider = functionsProvider)

    override fun evaluate(ctx: SurveyElementContext, script: String, parameters: Map<String, Any>): Any? =
        functionsProvider.withSurveyContext(ctx) {
            // Running inside withSurveyContext lets platform functions called by the script see
            // ctx, and the prior context returns afterwards even if evaluation throws.
            evaluator.withContext(parameters).evaluate(script)
        }
}
