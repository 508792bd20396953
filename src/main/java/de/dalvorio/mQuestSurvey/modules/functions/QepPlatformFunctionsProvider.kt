/*
 * Connects the QEP evaluator's platform calls to the survey app. Most calls go either to a single
 * instance of each function class, kept in a map keyed by class, or to DAO and business-logic
 * objects from di. JSON is converted by one shared Jackson mapper. currentSurveyElementContext
 * holds the context of the running script, and withSurveyContext pushes that context's ids into
 * every context-sensitive function. collectResultsOfDynamicChapter moves those functions to each
 * chapter iteration in turn, then resets them from the field.
 */
package de.dalvorio.mQuestSurvey.modules.functions

import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.module.kotlin.convertValue
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractContextSensitiveVarargFunction
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TaskParameterFunction
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.FilterByFunction
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.GlobalVarReadFunction
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.GlobalVarWriteFunction
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.TypedValueFunction
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.qep.LocalizationFunction
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.logging.LogLevel

import java.util.Stack
import java.util.TimeZone

import kotlin.reflect.KClass

class QepPlatformFunctionsProvider(val di: DependencyInjection) :
    de.dalvorio.mqp.qep.eval.function.platform.PlatformFunctionsProvider {
    /**
     * Null outside any withSurveyContext call; nested calls stack through the saved previous
     * value.
     */
    private var currentSurveyElementContext: SurveyElementContext? = null

    /**
     * Points every context-sensitive function at ctx, runs action, then restores the previous
     * context, also after an exception and after a nested call.
     */
    fun withSurveyContext(ctx: SurveyElementContext?, action: () -> Any?): Any? {
        // Keeping the previous value means an inner call hands back the outer script's context
        // instead of clearing it.
        val previousSurveyElementContext = currentSurveyElementContext
        currentSurveyElementContext = ctx

        updateContext(ctx)

        try {
            return action.invoke()
        } finally {
            updateContext(previousSurveyElementContext)
            currentSurveyElementContext = previousSurveyElementContext
        }
    }

    /**
     * Instances are created once per provider; the callback lets CollectResultsOfDynamicChapter
     * move all context-sensitive functions to a chapter id and iteration id.
     */
    private val functions = mapOf(
        TaskParameterFunction::class to TaskParameterFunction(di),
        TypedValueFunction::class to TypedValueFunction(di),
        LocalizationFunction::class to LocalizationFunction(di),
        FilterByFunction::class to FilterByFunction(di),
        CollectResultsOfDynamicChapter::class to CollectResultsOfDynamicChapter(
            di
        ) { chapterId, iterationId -> updateContext(chapterId, iterationId) },
        GlobalVarReadFunction::class to GlobalVarReadFunction(di),
        GlobalVarWriteFunction::class to GlobalVarWriteFunction(di)
    )

    /**
     * The cast holds because each key in functions maps to an instance of that same class.
     */
    private fun <T : Any> function(type: KClass<T>): T = functions[type] as T

    override fun resultOf(varName: String): Any? = function(TypedValueFunction::class).get(varName)

    // Runs filterBy("property", "ace_output=true") and returns its non-null results.
    override fun outputs(): Collection<Any> =
        function(FilterByFunction::class).let {
            // JEP calling convention: arguments are pushed in order, the count tells the command
            // how many to pop, and run leaves its result on the stack.
            val stack = Stack<Any>().also {
                it.push("property")
                it.push("ace_output=true")
            }
            it.setCurNumberOfParameters(stack.size)
            it.run(stack)
            // Any result other than an array yields an empty list, and null elements are dropped.
            stack.firstOrNull().let {
                if (it is Array<*>) it.filterNotNull()
                else null
            } ?: emptyList()
        }

    override fun taskParameter(name: String): String? = function(TaskParameterFunction::class).get(name)

    /**
     * The JVM default zone as an ID string, for example "UTC".
     */
    override fun systemTimeZone(): String = TimeZone.getDefault().id

    /**
     * A null value gives null, not the text "null"; with FAIL_ON_EMPTY_BEANS off, an object
     * without properties writes as {} instead of throwing.
     */
    override fun toJsonString(value: Any?): String? = value?.let { mapper.writeValueAsString(value) }

    override fun collectResultsOfDynamicChapter(
        name: String,
        trailingLambda: TrailingLambda
    ): Any? = try {
        function(CollectResultsOfDynamicChapter::class).execute(name, trailingLambda)
    } finally {
        // The iterations switch the functions' context; later calls read the script's own again.
        updateContext(currentSurveyElementContext)
    }

    /**
     * A blank string returns null. Otherwise the root node maps to a Kotlin value: "42" gives Int
     * 42, "3000000000" gives Long, "1.5" gives Double, "[1,2]" gives a List. Any other node, such
     * as JSON null, returns null.
     */
    override fun fromJsonString(value: String): Any? =
        value.takeIf { it.isNotBlank() }?.let { json ->
            mapper.readTree(json)?.let {
                when {
                    it.isInt || it.isShort -> it.asInt()
                    it.isLong -> it.asLong()
                    it.isDouble || it.isFloat -> it.asDouble()
                    it.isBoolean -> it.asBoolean()
                    it.isTextual -> it.asText()
                    it.isArray -> mapper.convertValue<List<Any>>(it)
                    it.isObject -> mapper.convertValue<Map<String, Any>>(it)
                    else -> null
                }
            }
        }

    override fun globalVarRead(name: String): String? =
        di.dao().propertyDao().getGlobalVarValue(name)

    override fun globalVarWrite(name: String, value: String) {
        di.dao().propertyDao().setGlobalVarValue(name, value)
        // Runs after the DAO write, so the result update sees the newly stored value.
        di.bl().globalVarBL().applyQuestionnaireGlobalVarsInResult()
    }

    override fun log(level: LogLevel, message: String) {
        when (level) {
            LogLevel.DEBUG -> logger.debug(message)
            LogLevel.INFO -> logger.info(message)
            // WARN has no separate call here; it is logged at info with a "WARN: " prefix.
            LogLevel.WARN -> logger.info("WARN: $message")
            LogLevel.ERROR -> logger.error(message)
        }
    }

    override fun localizedText(key: String): Any? =
        function(LocalizationFunction::class).get(key)

    /**
     * A null context is swapped for noneContext, so restoring a top-level call's null still resets
     * every function's ids.
     */
    private fun updateContext(ctx: SurveyElementContext?) {
        ctx
            .let { it ?: noneContext }
            .let { updateContext(it.contextId, it.subContextId) }
    }

    /**
     * Only map entries that are AbstractContextSensitiveVarargFunction are updated;
     * CollectResultsOfDynamicChapter is skipped because it does not extend that class.
     */
    private fun updateContext(contextId: Int, subContextId: Int) {
        functions.values
            .mapNotNull { it as? AbstractContextSensitiveVarargFunction }
            .forEach { it.setContext(contextId, subContextId) }
    }

    companion object {
        /**
         * Shared by all providers; it supplies the ids used whenever no element context is active.
         */
        private val noneContext: SurveyElementContext = SurveyElementContext.obtain(null)
        /**
         * findAndRegisterModules adds every Jackson module found on the classpath, such as date
         * and time support.
         */
        private val mapper = jacksonObjectMapper().findAndRegisterModules()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
        private val logger = AbstractLoggingAdaptorFactory.get(QepPlatformFunctionsProvider::class.java)
    }
}
