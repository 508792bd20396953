/*
 * Registers the static function Duration.parse, which takes exactly one string and returns a
 * kotlin.time Duration. The library accepts ISO form such as "PT1H30M" and Kotlin's own form such
 * as "1h 30m".
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import kotlin.time.Duration

object TopLevelDurationFunctions {
  fun register(functionRegistry: FunctionRegistry) {
    functionRegistry.registerStaticFunction("Duration", "parse") { parse(arguments) }
  }

  private fun parse(args: List<Any?>): Duration {
    require(args.isNotEmpty()) { "args cannot be empty" }
    require(args.size == 1) { "Expecting exactly one argument" }
    return when (val input = args.first()) {
      is String -> Duration.parse(input)
      else -> throw IllegalArgumentException("input must be a string")
    }
  }
}
