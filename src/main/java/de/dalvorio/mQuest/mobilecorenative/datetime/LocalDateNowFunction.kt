/*
 * Returns today's date in the device's system default zone, not in UTC.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

class LocalDateNowFunction {
    fun run(): LocalDate {
        return Clock.System.now().toLocalDateTime(timeZone = TimeZone.currentSystemDefault()).date
    }
}
