/*
 * Orders Instant, LocalDate and epoch-millisecond numbers against each other for the four ordering
 * operators. supports accepts exactly the type pairs that compare handles, so compare should only
 * be called after supports returns true. Two plain numbers are not accepted. compare turns mixed
 * operands into Instants in UTC, takes a compareTo result, and maps its sign to the operator.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator
import de.dalvorio.mqp.qep.ast.operator.GreaterThan
import de.dalvorio.mqp.qep.ast.operator.GreaterThanOrEqual
import de.dalvorio.mqp.qep.ast.operator.LessThan
import de.dalvorio.mqp.qep.ast.operator.LessThanOrEqual
import de.dalvorio.mqp.qep.eval.support.QepComparator
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toInstant as toKotlinxInstant
import kotlinx.datetime.toLocalDateTime

/** Handles comparison of [Instant], [LocalDate], and Number types. */
object DateTimeComparator : QepComparator {
    override fun supports(lhs: Any?, rhs: Any?) =
        when (lhs) {
            is Instant ->
                when (rhs) {
                    is Instant -> true
                    is Number -> true
                    is LocalDate -> true
                    else -> false
                }
            is LocalDate ->
                when (rhs) {
                    is LocalDate -> true
                    is Instant -> true
                    is Number -> true
                    else -> false
                }
            is Number ->
                when (rhs) {
                    is Instant -> true
                    is LocalDate -> true
                    else -> false
                }
            else -> false
        }

    override fun compare(operator: ComparisonOperator, lhs: Any?, rhs: Any?): Boolean {
        val comparison =
            when {
                lhs is Instant && rhs is Instant -> lhs.compareTo(rhs)
                // A number counts as epoch milliseconds, so 86400000 is the instant
                // 1970-01-02T00:00Z.
                lhs is Instant && rhs is Number -> lhs.compareTo(rhs.toInstant(TimeZone.UTC))
                lhs is Instant && rhs is LocalDate -> lhs.compareTo(rhs.toInstant(TimeZone.UTC))
                // Two dates are compared as dates, without conversion.
                lhs is LocalDate && rhs is LocalDate -> lhs.compareTo(rhs)
                lhs is LocalDate && rhs is Instant -> lhs.toInstant(TimeZone.UTC).compareTo(rhs)
                lhs is LocalDate && rhs is Number ->
                    lhs.toInstant(TimeZone.UTC).compareTo(rhs.toInstant(TimeZone.UTC))
                lhs is Number && rhs is Instant -> lhs.toInstant(TimeZone.UTC).compareTo(rhs)
                lhs is Number && rhs is LocalDate ->
                    lhs.toInstant(TimeZone.UTC).compareTo(rhs.toInstant(TimeZone.UTC))
                else ->
                    throw RuntimeException("Unsupported comparison operands: $lhs and $rhs")
            }

        // The sign of comparison decides the result: a value of 0 makes >= and <= true and > and <
        // false.
        return when (operator) {
            is GreaterThan -> comparison > 0
            is LessThan -> comparison < 0
            is GreaterThanOrEqual -> comparison >= 0
            is LessThanOrEqual -> comparison <= 0
        }
    }

    /**
     * A LocalDate becomes the start of that day in the given zone, so LocalDate 1970-01-02 and the
     * number 86400000 compare as equal. Numbers go through toLong, which drops any fraction, so
     * 1.9 becomes 1 ms.
     */
    private fun Any?.toInstant(timeZone: TimeZone): Instant =
        when(this){
            is Instant -> this
            is LocalDate -> this.atStartOfDayIn(timeZone).toLocalDateTime(timeZone).toKotlinxInstant(timeZone)
            is Number -> Instant.fromEpochMilliseconds(this.toLong())
            else -> throw RuntimeException("Unsupported date representation: $this")
        }
}
