/*
 * Compares two date-time operands and reports whether the left one is strictly before or after the
 * right one, with the direction fixed at construction. run picks the zone, then hands off to
 * isBefore or isAfter. Each of those turns both operands into instants through toInstant, then
 * into local date-times in that zone, and compares them. Operands of unsupported type raise
 * InvalidArgumentException, and equal operands yield false in both modes.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

class DateBeforeAfterFunction(private val operation: Operation) {

    enum class Operation {
        BEFORE,
        AFTER
    }

    fun run(
        lhsArgument: Any,
        rhsArgument: Any,
        timeZoneArgument: Any?
    ): Boolean {
        // A null or non-String zone argument falls back to UTC, while an unknown zone name makes
        // TimeZone.of throw.
        val timeZone = if (timeZoneArgument != null && timeZoneArgument is String) {
            TimeZone.of(timeZoneArgument)
        } else {
            TimeZone.UTC
        }

        return when (operation) {
            Operation.BEFORE -> {
                isBefore(lhsArgument, rhsArgument, timeZone)
            }

            Operation.AFTER -> {
                isAfter(lhsArgument, rhsArgument, timeZone)
            }
        }
    }

    /**
     * A LocalDate becomes the first instant of that day in the zone and a Number is read as epoch
     * milliseconds. A String is parsed as an ISO instant, so bad text throws rather than returning
     * null. Only other types give null.
     */
    private fun toInstant(obj: Any, timeZone: TimeZone): Instant? {
        return when (obj) {
            is Instant -> obj

            is LocalDate -> obj.atStartOfDayIn(timeZone).toLocalDateTime(timeZone).toInstant(timeZone)

            is Number -> Instant.fromEpochMilliseconds(obj.toLong())

            is String -> Instant.parse(obj.toString())

            else -> null
        }
    }

    private fun isBefore(lhs: Any, rhs: Any, timeZone: TimeZone): Boolean {
        val lhsLocalDateTime = toInstant(lhs, timeZone)?.toLocalDateTime(timeZone)
        val rhsLocalDateTime = toInstant(rhs, timeZone)?.toLocalDateTime(timeZone)

        // A null here means an operand type toInstant cannot handle, and the message names both
        // operand classes.
        if (lhsLocalDateTime == null || rhsLocalDateTime == null) {
            throw InvalidArgumentException("Comparison undefined for operands of type: ${lhs::class.simpleName} and ${rhs::class.simpleName}")
        }

        // The comparison is strict, so 1000 against 1000 millis gives false.
        return lhsLocalDateTime < rhsLocalDateTime
    }

    private fun isAfter(lhs: Any, rhs: Any, timeZone: TimeZone): Boolean {
        val lhsLocalDateTime = toInstant(lhs, timeZone)?.toLocalDateTime(timeZone)
        val rhsLocalDateTime = toInstant(rhs, timeZone)?.toLocalDateTime(timeZone)

        if (lhsLocalDateTime == null || rhsLocalDateTime == null) {
            throw InvalidArgumentException("Comparison undefined for operands of type: ${lhs::class.simpleName} and ${rhs::class.simpleName}")
        }

        return lhsLocalDateTime > rhsLocalDateTime
    }
}
