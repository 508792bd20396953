/*
 * Adds or subtracts a DateTimePeriod to or from an instant, with the direction fixed at
 * construction, and returns epoch milliseconds. run resolves the zone (UTC by default) and accepts
 * the instant as an ISO string, epoch millis or an Instant. It then hands everything to apply. The
 * zone matters because calendar units such as days and months are applied in that zone's local
 * time. Arithmetic failures surface as EmptyResult.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.EmptyResult
import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlinx.datetime.DateTimePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.plus

class InstantPlusMinusFunction(private val operation: Operation) {

    enum class Operation {
        PLUS,
        MINUS
    }

    fun run(
        instantArgument: Any,
        amountArgument: Any,
        timeZoneArgument: Any?
    ): Long {
        val timeZone = if (timeZoneArgument != null && timeZoneArgument is String) {
            TimeZone.of(timeZoneArgument)
        } else {
            TimeZone.UTC
        }

        val instant = if (instantArgument is String) {
            Instant.parse(instantArgument.toString())
        } else if (instantArgument is Number) {
            Instant.fromEpochMilliseconds(instantArgument.toLong())
        } else if (instantArgument is Instant) {
            instantArgument
        }  else {
            throw InvalidArgumentException("First argument should resolve to an Instant")
        }

        // The amount must already be a DateTimePeriod, so a string such as "P1D" is rejected here.
        val amount = if (amountArgument is DateTimePeriod) {
            amountArgument
        } else {
            throw InvalidArgumentException("Second argument should resolve to a DateTimePeriod")
        }

        return apply(operation, instant, amount, timeZone) ?: throw EmptyResult("Couldn't compute result")
    }

    /**
     * Any exception from the arithmetic, such as a result outside the Instant range, becomes null,
     * which run turns into EmptyResult. For example, PLUS with P1D on 0 millis in UTC gives
     * 86400000.
     */
    private fun apply(operation: Operation, instant: Instant, amount: DateTimePeriod, timeZone: TimeZone): Long? {
        return try {
            when (operation) {
                Operation.PLUS -> {
                    instant.plus(amount, timeZone).toEpochMilliseconds()
                }

                Operation.MINUS -> {
                    instant.minus(amount, timeZone).toEpochMilliseconds()
                }
            }
        } catch (_: Exception) {
            null
        }
    }
}
