/*
 * Fallback equality test used for any operand pair. Two numbers compare by value across types, and
 * QepNode operands are rejected. Everything else uses Kotlin structural equality, so null equals
 * only null.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.Equal
import de.dalvorio.mqp.qep.ast.operator.EqualityOperator
import de.dalvorio.mqp.qep.ast.operator.NotEqual

internal object DefaultEqualityEvaluator : QepEqualityComparator {
    override fun supports(lhs: Any?, rhs: Any?): Boolean {
        return true
    }

    override fun compare(operator: EqualityOperator, lhs: Any?, rhs: Any?): Boolean {
        return when {
            // Comparing by value makes 1 == 1.0 true, where plain equals on an Int and a Double
            // would be false.
            lhs is Number && rhs is Number -> compareNumbers(operator, lhs, rhs)
            lhs is QepNode || rhs is QepNode -> throw RuntimeException("Comparing QepNodes is not supported")
            else -> {
                when (operator) {
                    is Equal -> lhs == rhs
                    is NotEqual -> lhs != rhs
                }
            }
        }
    }

    private fun compareNumbers(operator: EqualityOperator, lhs: Number, rhs: Number): Boolean {
        // Uses the same widening as the ordering comparator: exact for a Long with a Long, Int or
        // Short, and through Double otherwise. A Byte on the left throws.
        val comparison = when (lhs) {
            is Int -> lhs.toDouble().compareTo(rhs.toDouble())
            is Long -> if (rhs is Long || rhs is Int || rhs is Short) lhs.compareTo(rhs.toLong()) else lhs.toDouble().compareTo(rhs.toDouble())
            is Float -> lhs.toDouble().compareTo(rhs.toDouble())
            is Double -> lhs.toDouble().compareTo(rhs.toDouble())
            is Short -> lhs.toDouble().compareTo(rhs.toDouble())
            else -> throw RuntimeException("Unsupported comparison")
        }

        return when (operator) {
            is Equal -> comparison == 0
            is NotEqual -> comparison != 0
        }
    }
}
