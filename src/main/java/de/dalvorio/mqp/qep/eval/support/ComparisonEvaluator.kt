/*
 * Dispatches ordering comparisons and equality tests to pluggable comparators. Each method first
 * checks that the operator node is of the right kind. It then uses the first registered comparator
 * of that kind whose supports accepts both operands, in insertion order. When none does, it falls
 * back to DefaultComparisonEvaluator or DefaultEqualityEvaluator.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.ComparisonOperator
import de.dalvorio.mqp.qep.ast.operator.EqualityOperator

internal class ComparisonEvaluator {
    private val comparators = mutableSetOf<QepComparator>()
    private val defaultComparator = DefaultComparisonEvaluator
    private val equalityComparators = mutableSetOf<QepEqualityComparator>()
    private val defaultEqualityComparator = DefaultEqualityEvaluator
    /**
     * The two overloads keep ordering comparators and equality comparators in separate sets, and
     * registering the same instance twice has no effect.
     */
    fun register(comparator: QepComparator) {
        this.comparators.add(comparator)
    }
    fun register(comparator: QepEqualityComparator) {
        this.equalityComparators.add(comparator)
    }

    fun compare(
        operator: QepNode,
        lhs: Any?,
        rhs: Any?,
    ): Boolean {
        if (operator !is ComparisonOperator) {
            throw RuntimeException("Unsupported comparison operator: $operator")
        }

        val comparator = comparators.firstOrNull { it.supports(lhs, rhs) } ?: defaultComparator
        return comparator.compare(operator, lhs, rhs)
    }
    fun testEquality(
        operator: QepNode,
        lhs: Any?,
        rhs: Any?
    ): Boolean {
        if (operator !is EqualityOperator) {
            throw RuntimeException("Unsupported comparison operator: $operator")
        }

        val comparator = equalityComparators.firstOrNull { it.supports(lhs, rhs) } ?: defaultEqualityComparator
        return comparator.compare(operator, lhs, rhs)
    }
}
