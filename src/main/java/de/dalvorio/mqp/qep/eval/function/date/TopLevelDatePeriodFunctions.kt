/*
 * Registers the static function DatePeriod.parse. It takes exactly one string and turns it into a
 * kotlinx-datetime DatePeriod using ISO 8601 notation, such as "P1Y2M3D". Input that is missing or
 * not a string throws IllegalArgumentException.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import kotlinx.datetime.DatePeriod

object TopLevelDatePeriodFunctions {
  fun register(functionRegistry: FunctionRegistry) {
    functionRegistry.registerStaticFunction("DatePeriod", "parse") { parse(arguments) }
  }

  private fun parse(args: List<Any?>): DatePeriod {
    require(args.isNotEmpty()) { "args cannot be empty" }
    require(args.size == 1) { "Expecting exactly one argument" }
    return when (val input = args.first()) {
      is String -> DatePeriod.parse(input)
      else -> throw IllegalArgumentException("input must be a string")
    }
  }
}
