/*
 * Compares two values under a ComparisonOperator; supports decides whether this implementation
 * handles the given pair.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator

interface QepComparator {
    fun compare(
        operator: ComparisonOperator,
        lhs: Any?,
        rhs: Any?
    ): Boolean

    fun supports(
        lhs: Any?,
        rhs: Any?
    ): Boolean
}
