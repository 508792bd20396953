/*
 * Parses a string into a Duration, in ISO or default notation; any other argument type throws.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlin.time.Duration

class DurationFunction {
    fun run(arg: Any): Duration {
        if (arg !is String) {
            throw InvalidArgumentException("A string argument is expected")
        }

        return Duration.parse(arg)
    }
}
