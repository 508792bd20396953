/*
 * Shifts a calendar date forward or backward by a DatePeriod, with the direction fixed at
 * construction. It returns the epoch milliseconds of the start of the resulting day in the given
 * zone. run resolves the zone (UTC by default), accepts the date as an ISO date string or a
 * LocalDate and the amount as a DatePeriod or an ISO period string, then calls apply. Arithmetic
 * failures become EmptyResult.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.EmptyResult
import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus

class LocalDatePlusMinusFunction(private val operation: Operation) {

    enum class Operation {
        PLUS,
        MINUS
    }

    fun run(
        localDateArgument: Any,
        amountArgument: Any,
        timeZoneArgument: Any?
    ): Long {
        val timeZone = if (timeZoneArgument != null && timeZoneArgument is String) {
            TimeZone.of(timeZoneArgument)
        } else {
            TimeZone.UTC
        }

        val localDate = if (localDateArgument is String) {
            // Text that is not an ISO date makes LocalDate.parse throw out of run, not
            // InvalidArgumentException.
            LocalDate.parse(localDateArgument.toString())
        } else if (localDateArgument is LocalDate) {
            localDateArgument
        } else {
            throw InvalidArgumentException("First argument should resolve to an Instant")
        }

        val amount = if (amountArgument is DatePeriod) {
            amountArgument
        } else if (amountArgument is String) {
            // A malformed period string throws from DatePeriod.parse rather than becoming
            // EmptyResult.
            DatePeriod.parse(amountArgument)
        } else {
            throw InvalidArgumentException("Second argument should resolve to a String or DateTimePeriod")
        }

        return apply(operation, localDate, amount, timeZone) ?: throw EmptyResult("Couldn't compute result")
    }

    /**
     * The date arithmetic itself ignores the zone, which only decides which instant counts as
     * midnight. Month steps clamp to the month's end, so 1970-01-31 plus P1M gives 1970-02-28.
     * 1970-01-01 plus P1M gives 2678400000 in UTC. Exceptions such as overflow become null.
     */
    private fun apply(operation: Operation, localDate: LocalDate, amount: DatePeriod, timeZone: TimeZone): Long? {
        return try {
            when (operation) {
                Operation.PLUS -> {
                    localDate.plus(amount).atStartOfDayIn(timeZone).toEpochMilliseconds()
                }

                Operation.MINUS -> {
                    localDate.minus(amount).atStartOfDayIn(timeZone).toEpochMilliseconds()
                }
            }
        } catch (_: Exception) {
            null
        }
    }
}
