/*
 * Converts epoch milliseconds or an ISO instant string to the calendar date in the given zone,
 * using UTC when the zone argument is null or not a string. For example, 0 millis gives 1970-01-01
 * in UTC but 1969-12-31 in America/New_York. Other argument types throw.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class LocalDateFunction {
    fun run(arg: Any, timeZoneArg: Any?): LocalDate {
        val timeZone = if (timeZoneArg != null && timeZoneArg is String) {
            TimeZone.of(timeZoneArg)
        } else {
            TimeZone.UTC
        }

        return if (arg is Number) {
            return Instant.fromEpochMilliseconds(arg.toLong()).toLocalDateTime(timeZone).date
        } else if (arg is String) {
            return Instant.parse(arg.toString()).toLocalDateTime(timeZone).date
        } else {
            throw InvalidArgumentException("An epoch millis or an instant string is expected")
        }
    }
}
