/*
 * Registers three static functions under the "Instant" namespace: now, parse and
 * fromEpochMilliseconds. Each is a lambda that passes the call's arguments to a private helper,
 * which returns a kotlinx Instant. Only now is registered with FunctionMetadata(true), and it
 * reads the shared DateTimeFunctions.clock, so the clock held there decides its result.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionMetadata
import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import kotlinx.datetime.Instant

/**
 * This object provides top level functions.
 *
 * The following top level functions (for [kotlinx.datetime.Instant]) will be registered:
 *
 * * Instant/now()
 * * Instant/parse()
 * * Instant/fromEpochMilliseconds()
 *
 * */
object TopLevelInstantFunctions {

    /**
     * Registers top level functions for [kotlinx.datetime.Instant] with instance of this class on given [functionRegistry].
     * @param functionRegistry used [FunctionRegistry] instance
     * */
    fun register(functionRegistry: FunctionRegistry) {
        functionRegistry.registerStaticFunction(
            "Instant",
            "now",
            FunctionMetadata(true)
        ) {
            now()
        }
        functionRegistry.registerStaticFunction(
            "Instant",
            "parse"
        ) {
            parse(arguments)
        }
        functionRegistry.registerStaticFunction(
            "Instant",
            "fromEpochMilliseconds"
        ) {
            fromEpochMilliseconds(arguments)
        }
    }

    private fun now(): Instant = DateTimeFunctions.clock.now()

    private fun parse(args: List<Any?>): Instant {
        // The empty check comes first so that an empty list gets its own message; the size check
        // then rejects two or more arguments.
        require(args.isNotEmpty()) { "args cannot be empty" }
        require(args.size == 1) { "Expecting exactly one argument" }

        // Instant.parse expects an ISO-8601 string such as 2020-01-01T00:00:00Z and throws on
        // malformed text.
        return when (val input = args.first()) {
            is String -> Instant.parse(input)
            else -> throw IllegalArgumentException("input must be a string")
        }
    }

    private fun fromEpochMilliseconds(args: List<Any?>): Instant {
        require(args.isNotEmpty()) { "args cannot be empty" }
        require(args.size == 1) { "Expecting exactly one argument" }

        // An Int is widened to Long, so 1500 gives 1.5 seconds after the epoch; other numeric
        // types such as Double fall to the error branch.
        return when (val input = args.first()) {
            is Long -> Instant.fromEpochMilliseconds(input)
            is Int -> Instant.fromEpochMilliseconds(input.toLong())
            else -> throw IllegalArgumentException("Arg must be long or int")
        }
    }

}
