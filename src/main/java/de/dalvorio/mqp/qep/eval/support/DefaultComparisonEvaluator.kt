/*
 * Fallback ordering comparison. Its supports accepts any operand pair, but compare returns a
 * result only for two numbers and throws otherwise. Numbers are compared with compareTo, and the
 * sign of that result is mapped onto the four ordering operators.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator
import de.dalvorio.mqp.qep.ast.operator.GreaterThan
import de.dalvorio.mqp.qep.ast.operator.GreaterThanOrEqual
import de.dalvorio.mqp.qep.ast.operator.LessThan
import de.dalvorio.mqp.qep.ast.operator.LessThanOrEqual

internal object DefaultComparisonEvaluator : QepComparator {
    override fun supports(lhs: Any?, rhs: Any?): Boolean {
        return true
    }

    override fun compare(operator: ComparisonOperator, lhs: Any?, rhs: Any?): Boolean {
        // Operands that are not Comparable, including null, fail here before the numeric check.
        if (lhs !is Comparable<*>) throw Exception("LHS not comparable")
        if (rhs !is Comparable<*>) throw Exception("RHS not comparable")
        return when {
            lhs is Number && rhs is Number -> compareNumbers(operator, lhs, rhs)
            else -> throw RuntimeException("Unsupported comparison")
        }
    }

    private fun compareNumbers(operator: ComparisonOperator, lhs: Number, rhs: Number): Boolean {
        // A Long compared with a Long, Int or Short is compared exactly as a Long, so values above
        // 2^53 that differ by one stay distinct. Every other pairing goes through Double. A Byte
        // or any other Number type on the left throws.
        val comparison = when (lhs) {
            is Int -> lhs.toDouble().compareTo(rhs.toDouble())
            is Long -> if (rhs is Long || rhs is Int || rhs is Short) lhs.compareTo(rhs.toLong()) else lhs.toDouble().compareTo(rhs.toDouble())
            is Float -> lhs.toDouble().compareTo(rhs.toDouble())
            is Double -> lhs.toDouble().compareTo(rhs.toDouble())
            is Short -> lhs.toDouble().compareTo(rhs.toDouble())
            else -> throw RuntimeException("Unsupported comparison operands $lhs and $rhs")
        }

        return when (operator) {
            is GreaterThan -> comparison > 0
            is GreaterThanOrEqual -> comparison >= 0
            is LessThan -> comparison < 0
            is LessThanOrEqual -> comparison <= 0
        }
    }

}
