/*
 * Exposes kotlinx-datetime Instant operations as instance functions on a FunctionRegistry.
 * register binds six names to lambdas whose receiver supplies target and arguments, and each
 * lambda forwards to a private helper. Every helper first requires the target to be an Instant,
 * then checks the argument count and types itself, throwing IllegalArgumentException on a
 * mismatch. Where a time zone is optional, UTC is used when none is given, so results never depend
 * on the machine's default zone.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import kotlin.time.Duration
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

object InstanceLevelInstantFunctions {
  fun register(functionRegistry: FunctionRegistry) {
    functionRegistry.registerInstanceFunction(Instant::class, "toEpochMilliseconds") {
      toEpochMilliseconds(target)
    }
    functionRegistry.registerInstanceFunction(Instant::class, "plus") { plus(target, arguments) }
    functionRegistry.registerInstanceFunction(Instant::class, "minus") { minus(target, arguments) }
    functionRegistry.registerInstanceFunction(Instant::class, "toLocalDate") {
      toLocalDate(target, arguments)
    }
    functionRegistry.registerInstanceFunction(Instant::class, "toLocalDateTime") {
      toLocalDateTime(target, arguments)
    }
    functionRegistry.registerInstanceFunction(Instant::class, "format") { format(target, arguments) }
  }

  private fun toEpochMilliseconds(target: Any): Long {
    require(target is Instant) { "target must be an Instant" }
    return target.toEpochMilliseconds()
  }

  private fun plus(target: Any, args: List<Any?>): Instant {
    require(target is Instant) { "target must be an Instant" }
    require(args.isNotEmpty()) { "args cannot be empty" }
    // One argument: a Duration adds exact elapsed time, while a DateTimePeriod is applied in UTC,
    // where a day is always 24 hours. Two arguments: a period plus an explicit zone, so P1D across
    // a daylight-saving change in Europe/Berlin can add 23 or 25 hours. A null or any other type
    // throws.
    return when {
      args.size == 1 -> {
        val input = args.first()
        when (input) {
          is Duration -> target.plus(input)
          is DateTimePeriod -> target.plus(input, TimeZone.UTC)
          else -> throw IllegalArgumentException("input must be a Duration or DateTimePeriod")
        }
      }
      args.size == 2 -> {
        val dataTimePeriodValue = args[0]
        val timeZoneValue = args[1]
        // DatePeriod is a subclass of DateTimePeriod, so it passes here too; a Duration does not,
        // so it cannot be paired with a zone.
        require(dataTimePeriodValue is DateTimePeriod) { "dataTimePeriod must be a TimePeriod" }
        require(timeZoneValue is TimeZone) { "timeZone must be a TimeZone" }

        target.plus(dataTimePeriodValue, timeZoneValue)
      }
      else -> throw IllegalArgumentException("Expecting at most two arguments")
    }
  }

  private fun minus(target: Any, args: List<Any?>): Instant {
    require(target is Instant) { "target must be an Instant" }
    require(args.isNotEmpty()) { "args cannot be empty" }
    // Same argument rules as plus, subtracting instead; for example, an Instant minus the Duration
    // 90m moves 5400 seconds back.
    return when {
      args.size == 1 -> {
        val input = args.first()
        when (input) {
          is Duration -> target.minus(input)
          is DateTimePeriod -> target.minus(input, TimeZone.UTC)
          else -> throw IllegalArgumentException("input must be a Duration or DateTimePeriod")
        }
      }
      args.size == 2 -> {
        val dataTimePeriodValue = args[0]
        val timeZoneValue = args[1]
        require(dataTimePeriodValue is DateTimePeriod) { "dataTimePeriod must be a TimePeriod" }
        require(timeZoneValue is TimeZone) { "timeZone must be a TimeZone" }

        target.minus(dataTimePeriodValue, timeZoneValue)
      }
      else -> throw IllegalArgumentException("Expecting at most two arguments")
    }
  }

  private fun toLocalDate(target: Any, args: List<Any?>): LocalDate {
    require(target is Instant) { "target must be an Instant" }

    // No argument means UTC. One argument must be a TimeZone object, so a null or a zone-id string
    // such as "Europe/Berlin" is rejected rather than converted.
    val timeZone = when {
      args.isEmpty() -> TimeZone.UTC
      args.size == 1 -> {
        val arg = args.first()
        when (arg) {
          is TimeZone -> arg
          else -> throw IllegalArgumentException("Expecting a TimeZone, but got $arg")
        }
      }
      else -> throw IllegalArgumentException("Expecting at most one argument, but got ${args.size}")
    }

    // The date depends on the zone: 2024-03-10T23:30:00Z gives 2024-03-10 in UTC but 2024-03-11 in
    // a zone two hours ahead.
    return target.toLocalDateTime(timeZone).date
  }

  private fun toLocalDateTime(target: Any, args: List<Any?>): LocalDateTime {
    require(target is Instant) { "target must be an Instant" }

    // Same zone rules as toLocalDate. The result keeps the wall-clock time in that zone, so 12:00Z
    // becomes 14:00 in a zone at UTC+2.
    val timeZone = when {
      args.isEmpty() -> TimeZone.UTC
      args.size == 1 -> {
        val arg = args.first()
        when (arg) {
          is TimeZone -> arg
          else -> throw IllegalArgumentException("Expecting a TimeZone, but got $arg")
        }
      }
      else -> throw IllegalArgumentException("Expecting at most one argument, but got ${args.size}")
    }

    return target.toLocalDateTime(timeZone)
  }

  private fun format(target: Any, args: List<Any?>): String {
    require(target is Instant) { "target must be an Instant" }
    val pattern = args.requireSingleString()
    // A new format is built from the pattern on every call, and byUnicodePattern throws on pattern
    // letters it cannot handle.
    val dtf = DateTimeComponents.Format {
      byUnicodePattern(pattern)
    }
    // Instant.format fills the components with a UTC offset by default, so dates and hours print
    // as UTC time.
    return target.format(dtf)
  }
}
