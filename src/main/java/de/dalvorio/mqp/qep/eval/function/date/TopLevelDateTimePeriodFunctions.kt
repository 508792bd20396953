/*
 * Registers the static function DateTimePeriod.parse. It takes exactly one string in ISO 8601
 * period notation, which may include a time part such as "P1DT2H30M", and returns a
 * kotlinx-datetime DateTimePeriod; any other input throws.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import kotlinx.datetime.DateTimePeriod

object TopLevelDateTimePeriodFunctions {
  fun register(functionRegistry: FunctionRegistry) {
    functionRegistry.registerStaticFunction("DateTimePeriod", "parse") { parse(arguments) }
  }

  private fun parse(args: List<Any?>): DateTimePeriod {
    require(args.isNotEmpty()) { "args cannot be empty" }
    require(args.size == 1) { "Expecting exactly one argument" }
    return when (val input = args.first()) {
      is String -> DateTimePeriod.parse(input)
      else -> throw IllegalArgumentException("input must be a string")
    }
  }
}
