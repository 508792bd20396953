/*
 * Parses a string into a date-only DatePeriod such as "P1Y2M3D"; non-string arguments throw
 * InvalidArgumentException.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlinx.datetime.DatePeriod

class PeriodFunction {
    fun run(arg: Any): DatePeriod {
        if (arg !is String) {
            throw InvalidArgumentException("A string argument is expected")
        }

        return DatePeriod.parse(arg)
    }
}
