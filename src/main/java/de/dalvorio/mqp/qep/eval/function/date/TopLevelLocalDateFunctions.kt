package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionMetadata
import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * This object provides top level functions.
 *
 * The following top level functions (for [kotlinx.datetime.LocalDate]) will be registered:
 *
 * * LocalDate/now()
 * * LocalDate/parse()
 *
 * */
object TopLevelLocalDateFunctions {

    /**
     * Registers top level functions for [kotlinx.datetime.LocalDate] with instance of this class on given [functionRegistry].
     * @param functionRegistry used [FunctionRegistry] instance
     * */
    fun register(functionRegistry: FunctionRegistry) {
        functionRegistry.registerStaticFunction(
            "LocalDate",
            "now",
            FunctionMetadata(true)
        ) {
            now()
        }
        functionRegistry.registerStaticFunction(
            "LocalDate",
            "parse"
        ) {
            parse(arguments)
        }
    }

    /**
     * The date depends on the system default zone. The same instant can give different dates on
     * machines in different zones, for example just before midnight UTC on a machine at UTC+2.
     */
    private fun now(): LocalDate = DateTimeFunctions.clock
        .now()
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date

    private fun parse(args: List<Any?>): LocalDate {
        require(args.isNotEmpty()) { "args cannot be empty" }
        require(args.size == 1) { "Expecting exactly one argument" }

        // Only a String is accepted. LocalDate.parse expects ISO form (year-month-day) and throws
        // on other text.
        return when (val input = args.first()) {
            is String -> LocalDate.parse(input)
            else -> throw IllegalArgumentException("input must be a string")
        }
    }

}
