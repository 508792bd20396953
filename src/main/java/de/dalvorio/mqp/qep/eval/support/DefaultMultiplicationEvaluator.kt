/*
 * Fallback multiplicative aggregator for two numbers. Multiply, Divide and Modulo are all computed
 * in Double arithmetic.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.Divide
import de.dalvorio.mqp.qep.ast.operator.Modulo
import de.dalvorio.mqp.qep.ast.operator.Multiply
import de.dalvorio.mqp.qep.ast.operator.Operator

internal object DefaultMultiplicationEvaluator : MultiplicationAggregator {
    override fun supports(lhs: Any?, rhs: Any?): Boolean {
        return lhs is Number && rhs is Number
    }

    override fun aggregate(operator: Operator, lhs: Any?, rhs: Any?): Any {
        // The lazy message block throws, so a non-Number operand raises this RuntimeException
        // rather than IllegalStateException.
        check(lhs is Number && rhs is Number) {
            throw RuntimeException("Unsupported multiplication")
        }
        return aggregate(operator, lhs, rhs)
    }

    private fun aggregate(operator: Operator, lhs: Number, rhs: Number): Double {
        // Because the arithmetic is in Double, 1 / 0 yields Infinity instead of throwing, and 7 %
        // 2 yields 1.0.
        return when (operator) {
            is Multiply -> lhs.toDouble() * rhs.toDouble()
            is Divide   -> lhs.toDouble() / rhs.toDouble()
            is Modulo   -> lhs.toDouble() % rhs.toDouble()
            else -> throw RuntimeException("Unsupported multiplication")
        }
    }
}
