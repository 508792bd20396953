package de.dalvorio.mqp.qep.eval.function.platform

import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.logging.LogLevel

/**
 * Optional host/runtime hooks for functions that depend on app services such as task
 * state, outputs, or JSON conversion.
 */
interface PlatformFunctionsProvider {
    /**
     * Resolves a localization key from the current platform or host localization service.
     */
    fun localizedText(key: String): Any?

    /**
     * Resolves the current result value (String, Integer, etc.)
     */
    fun resultOf(varName: String): Any?

    /**
     * Resolves an external task parameter as raw text.
     */
    fun taskParameter(name: String): String?

    /**
     * Collects all values of the nested results inside a result
     */
    fun collectResultsOfDynamicChapter(name: String, trailingLambda: TrailingLambda): Any?

    /**
     * Returns outputs, typically rendered content blocks.
     */
    fun outputs(): Collection<Any?>

    /**
     * Decodes JSON into a script-level object, list, or primitive.
     */
    fun fromJsonString(value: String): Any?

    /**
     * Encodes a script-level object, list, or primitive into JSON text.
     */
    fun toJsonString(value: Any?): String?

    /**
     * Reads a value from the global variable store, or `null` when the
     * name has no value.
     */
    fun globalVarRead(name: String): String?

    /**
     * Stores [value] under [name] in the global variable store.
     */
    fun globalVarWrite(name: String, value: String)

    /**
     * Emits a log entry at the requested [level]. The provider is responsible
     * for routing to whatever sink the platform owns.
     */
    fun log(level: LogLevel, message: String)

    /**
     * Returns the system time-zone id, or `null` if none is available.
     */
    fun systemTimeZone(): String?
}
