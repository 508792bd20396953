/*
 * Plug-in contract for additive operands: supports selects an implementation and aggregate
 * computes.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.Operator

interface AdditionAggregator {
    fun supports(lhs: Any?, rhs: Any?): Boolean
    fun aggregate(operator: Operator, lhs: Any?, rhs: Any?): Any?
}
