/*
 * Tests two values under an EqualityOperator; supports decides whether this implementation handles
 * the given pair.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.operator.EqualityOperator

interface QepEqualityComparator {
    fun compare(
        operator: EqualityOperator,
        lhs: Any?,
        rhs: Any?
    ): Boolean

    fun supports(
        lhs: Any?,
        rhs: Any?
    ): Boolean
}
