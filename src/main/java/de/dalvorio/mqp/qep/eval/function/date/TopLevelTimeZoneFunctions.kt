package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import kotlinx.datetime.TimeZone

/**
 * This object provides top level functions.
 *
 * The following top level functions (for [kotlinx.datetime.TimeZone]) will be registered:
 *
 * * TimeZone/of()
 * * TimeZone/currentSystemDefault()
 *
 * */
object TopLevelTimeZoneFunctions {

    /**
     * Registers top level functions for [kotlinx.datetime.TimeZone] with instance of this class on given [functionRegistry].
     * @param functionRegistry used [FunctionRegistry] instance
     * */
    fun register(functionRegistry: FunctionRegistry) {
        functionRegistry.registerStaticFunction(
            "TimeZone",
            "of"
        ) {
            getTimeZone(arguments)
        }
        // Asks platformFunctionsProvider for the zone rather than calling
        // TimeZone.currentSystemDefault(), which LocalDate/now uses. The two can therefore differ.
        functionRegistry.registerStaticFunction(
            "TimeZone",
            "currentSystemDefault"
        ) { platformFunctionsProvider.systemTimeZone()?.let { TimeZone.of(it) } }
    }

    private fun getTimeZone(args: List<Any?>): TimeZone {
        require(args.isNotEmpty()) { "args cannot be empty" }
        require(args.size == 1) { "Expecting exactly one argument" }

        // TimeZone.of takes region IDs like "Europe/Berlin" or offsets like "+02:00" and throws
        // for unknown IDs.
        return when (val input = args.first()) {
            is String -> TimeZone.of(input)
            else -> throw IllegalArgumentException("input must be a string")
        }
    }

}
