package de.dalvorio.mqp.qep.eval.function.platform

import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.logging.LogLevel

/**
 * A [PlatformFunctionsProvider] with safe defaults for every hook: lookups
 * return `null`, lists return empty, unit hooks no-op.
 *
 * Callers that require a strict, fail-fast contract should use
 * [ErrorThrowingPlatformFunctionsProvider] instead.
 */
open class NullReturningPlatformFunctionsProvider : PlatformFunctionsProvider {

    override fun localizedText(key: String): Any? = null

    override fun resultOf(varName: String): Any? = null

    override fun taskParameter(name: String): String? = null

    override fun collectResultsOfDynamicChapter(
        name: String,
        trailingLambda: TrailingLambda,
    ): Any? = null

    /**
     * The return type is non-null, so an empty list stands in for "nothing available".
     */
    override fun outputs(): Collection<Any?> = emptyList()

    override fun fromJsonString(value: String): Any? = null

    override fun toJsonString(value: Any?): String? = null

    override fun globalVarRead(name: String): String? = null

    /**
     * The value is dropped, so a later globalVarRead of the same name still returns null.
     */
    override fun globalVarWrite(name: String, value: String) = Unit

    /**
     * With this default, the Log functions run their argument check but produce no output.
     */
    override fun log(level: LogLevel, message: String) = Unit

    override fun systemTimeZone(): String? = null
}
