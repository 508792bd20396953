/*
 * Turns epoch milliseconds or an ISO instant string into an Instant. Numbers are truncated by
 * toLong, so 1500.9 becomes 1500, and other types throw.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import de.dalvorio.mquest.mobilecorenative.InvalidArgumentException
import kotlinx.datetime.Instant

class InstantFunction {
    fun run(arg: Any): Instant {
        return if (arg is Number) {
            Instant.fromEpochMilliseconds(arg.toLong())
        } else if (arg is String) {
            Instant.parse(arg.toString())
        } else {
            throw InvalidArgumentException("An epoch millis or an instant string is expected")
        }
    }
}
