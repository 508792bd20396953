package de.dalvorio.mquest.mobilecorenative

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

class TimeUtils {
    /**
     * Keeps the wall-clock time but changes its zone: timestamp 0 with source UTC gives -3600000
     * for a target one hour ahead of UTC.
     */
    fun convertTimestampBetweenTimezones(timestamp: Number, sourceTimeZone: String, targetTimeZone: String): Long {
        val instantTimestamp = Instant.fromEpochMilliseconds(timestamp.toLong())

        // get local time in source time zone
        val sourceLocalDateTime = instantTimestamp.toLocalDateTime(TimeZone.of(sourceTimeZone))

        // return instant considering target time zone
        return sourceLocalDateTime.toInstant(TimeZone.of(targetTimeZone)).toEpochMilliseconds()
    }
}
