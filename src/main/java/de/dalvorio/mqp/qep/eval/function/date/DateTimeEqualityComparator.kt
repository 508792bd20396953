/*
 * Decides Equal and NotEqual for two Instants or two LocalDates. It accepts only pairs of the same
 * type, so an Instant is never matched with a LocalDate or a number here.
 */
package de.dalvorio.mqp.qep.eval.function.date

import de.dalvorio.mqp.qep.ast.operator.Equal
import de.dalvorio.mqp.qep.ast.operator.EqualityOperator
import de.dalvorio.mqp.qep.ast.operator.NotEqual
import de.dalvorio.mqp.qep.eval.support.QepEqualityComparator
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

/** Handles equality of [Instant] and [LocalDate] types. */
object DateTimeEqualityComparator : QepEqualityComparator {
    override fun supports(lhs: Any?, rhs: Any?) =
        lhs is Instant && rhs is Instant || lhs is LocalDate && rhs is LocalDate

    override fun compare(operator: EqualityOperator, lhs: Any?, rhs: Any?): Boolean {
        val compareTo =
            when {
                lhs is Instant && rhs is Instant -> lhs.compareTo(rhs)
                lhs is LocalDate && rhs is LocalDate -> lhs.compareTo(rhs)
                else -> throw RuntimeException("Unsupported comparison operands: $lhs and $rhs")
            }

        // Equal holds when compareTo gives 0, and NotEqual holds for any other result.
        return when (operator) {
            is Equal -> compareTo == 0
            is NotEqual -> compareTo != 0
        }
    }
}
