/*
 * Exposes calendar-date arithmetic and formatting on kotlinx-datetime LocalDate values through a
 * FunctionRegistry. register binds three names, and each helper rechecks the target type and
 * argument shape, throwing IllegalArgumentException on a mismatch.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.format
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.minus
import kotlinx.datetime.plus

object InstanceLevelLocalDateFunctions {
  fun register(functionRegistry: FunctionRegistry) {
    functionRegistry.registerInstanceFunction(LocalDate::class, "plus") { plus(target, arguments) }
    functionRegistry.registerInstanceFunction(LocalDate::class, "minus") { minus(target, arguments) }
    functionRegistry.registerInstanceFunction(LocalDate::class, "format") { format(target, arguments) }
  }

  private fun plus(target: Any, args: List<Any?>): LocalDate {
    require(target is LocalDate) { "target must be an LocalDate" }
    require(args.isNotEmpty()) { "args cannot be empty" }
    // An empty list fails the previous check first, with its own message, so this check only
    // rejects two or more arguments.
    require(args.size == 1) { "Expecting exactly one argument" }
    // Only a DatePeriod is accepted, since a LocalDate has no time of day; a DateTimePeriod such
    // as PT2H, a Duration or a null throws.
    return when (val input = args.first()) {
      is DatePeriod -> target.plus(input)
      else -> throw IllegalArgumentException("input must be a DatePeriod")
    }
  }

  private fun minus(target: Any, args: List<Any?>): LocalDate {
    require(target is LocalDate) { "target must be an LocalDate" }
    require(args.isNotEmpty()) { "args cannot be empty" }
    require(args.size == 1) { "Expecting exactly one argument" }
    // Same rule as plus; for example, 2024-03-15 minus P1Y2M gives 2023-01-15.
    return when (val input = args.first()) {
      is DatePeriod -> target.minus(input)
      else -> throw IllegalArgumentException("input must be a DatePeriod")
    }
  }

  private fun format(target: Any, args: List<Any?>): String {
    require(target is LocalDate) { "target must be an LocalDate" }
    val pattern = args.requireSingleString()
    // The pattern is compiled into a LocalDate format on each call, so only date fields fit in it.
    val dtp = LocalDate.Format {
      byUnicodePattern(pattern)
    }
    return target.format(dtp)
  }
}
