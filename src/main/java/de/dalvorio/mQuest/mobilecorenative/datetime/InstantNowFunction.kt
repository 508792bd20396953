/*
 * Returns the system clock's current instant on each call.
 */
package de.dalvorio.mquest.mobilecorenative.datetime

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class InstantNowFunction {
    fun run(): Instant {
        return Clock.System.now()
    }
}
