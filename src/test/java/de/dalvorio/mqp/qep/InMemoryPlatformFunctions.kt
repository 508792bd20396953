/*
 * Supplies the evaluator's platform hooks from constructor maps and plain in-memory state, so
 * tests run without a survey or a database. Results and localized texts are looked up in the two
 * maps, and global variables live in globalVars. Log calls are appended to logged as "LEVEL
 * message", and JSON conversion goes through one Jackson mapper.
 */
package de.dalvorio.mqp.qep

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import de.dalvorio.mqp.qep.eval.function.logging.LogLevel
import de.dalvorio.mqp.qep.eval.function.platform.NullReturningPlatformFunctionsProvider

/**
 * Test helper: platform hooks backed by maps instead of the survey and the database.
 */
class InMemoryPlatformFunctions(
    private val results: Map<String, Any?> = emptyMap(),
    private val texts: Map<String, String> = emptyMap(),
) : NullReturningPlatformFunctionsProvider() {
    val globalVars = mutableMapOf<String, String>()
    val logged = mutableListOf<String>()
    private val mapper = jacksonObjectMapper()

    override fun resultOf(varName: String): Any? = results[varName]
    override fun localizedText(key: String): Any? = texts[key]
    override fun toJsonString(value: Any?): String? = mapper.writeValueAsString(value)
    /**
     * Read into Any, Jackson gives lists and maps for JSON arrays and objects and Int for small
     * whole numbers.
     */
    override fun fromJsonString(value: String): Any? = mapper.readValue(value, Any::class.java)
    override fun globalVarRead(name: String): String? = globalVars[name]
    override fun globalVarWrite(name: String, value: String) { globalVars[name] = value }
    override fun log(level: LogLevel, message: String) { logged += "$level $message" }
    /**
     * A fixed zone keeps the dates in QepFunctionsTest independent of the machine's zone.
     */
    override fun systemTimeZone(): String = "Europe/Berlin"
}
