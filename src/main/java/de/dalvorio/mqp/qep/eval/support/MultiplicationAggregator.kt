/*
 * Plug-in contract for multiplicative operators: supports selects an implementation and aggregate
 * computes the result.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.Operator

interface MultiplicationAggregator {
    fun supports(lhs: Any?, rhs: Any?): Boolean
    fun aggregate(operator: Operator, lhs: Any?, rhs: Any?): Any?
}
