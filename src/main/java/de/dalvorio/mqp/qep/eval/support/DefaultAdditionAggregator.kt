package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.Minus
import de.dalvorio.mqp.qep.ast.operator.Operator
import de.dalvorio.mqp.qep.ast.operator.Plus

/**
 * Fallback addition: Plus and Minus on two numbers, and Plus for a string followed by a number or
 * a string. The public aggregate dispatches by runtime types to a private overload.
 */
internal object DefaultAdditionAggregator : AdditionAggregator {
    override fun supports(lhs: Any?, rhs: Any?): Boolean {
        // Only a String on the left concatenates, so 1 + "a" is not supported here.
        return (lhs is Number && rhs is Number) ||
               (lhs is String && rhs is Number) ||
               (lhs is String && rhs is String)
    }

    override fun aggregate(operator: Operator, lhs: Any?, rhs: Any?): Any? {
        return when {
            lhs is Number && rhs is Number -> aggregate(operator, lhs, rhs)
            lhs is String && rhs is Number -> aggregate(operator, lhs, rhs)
            lhs is String && rhs is String -> aggregate(operator, lhs, rhs)
            else -> throw RuntimeException("Unsupported addition")
        }
    }

    /**
     * Every numeric result is a Double, so 2 + 3 gives 5.0 and integer inputs lose their type.
     */
    private fun aggregate(operator: Operator, lhs: Number, rhs: Number): Double {
        return when (operator) {
            is Plus -> lhs.toDouble() + rhs.toDouble()
            is Minus -> lhs.toDouble() - rhs.toDouble()
            else -> throw RuntimeException("Unsupported operator: $operator")
        }
    }

    /**
     * The number is appended in its toString form, so "n=" + 3 gives "n=3". Minus is rejected.
     */
    private fun aggregate(operator: Operator, lhs: String, rhs: Number): String {
        return when (operator) {
            is Plus -> lhs + rhs
            else -> throw RuntimeException("Unsupported operator: $operator")
        }
    }

    private fun aggregate(operator: Operator, lhs: String, rhs: String): String {
        return when (operator) {
            is Plus -> lhs + rhs
            else -> throw RuntimeException("Unsupported operator: $operator")
        }
    }
}
