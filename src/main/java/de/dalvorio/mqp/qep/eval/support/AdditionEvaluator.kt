/*
 * Evaluates an additive chain from left to right. The first operand becomes the running result,
 * and each following operator and operand pair is folded into it. For each pair, the first
 * registered aggregator whose supports accepts both values does the work, with
 * DefaultAdditionAggregator as fallback. Registered aggregators are tried in insertion order,
 * which mutableSetOf keeps.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.Operator
import de.dalvorio.mqp.qep.eval.QepEvaluator

internal class AdditionEvaluator {
    private val aggregators = mutableSetOf<AdditionAggregator>()
    private val defaultAggregator = DefaultAdditionAggregator
    fun register(aggregator: AdditionAggregator) {
        this.aggregators.add(aggregator)
    }

    fun compute(
        evaluator: QepEvaluator,
        parts: List<QepNode>,
    ): Any? {
        // A single part is simply evaluated. An even count cannot match operand (operator
        // operand)* and is rejected.
        if (parts.size == 1) {
            return parts.first().visit(evaluator)
        } else if (parts.size % 2 == 0) {
            throw RuntimeException("Expecting an odd number of parts")
        }

        // parts alternate between operands and operators: operand (operator operand)*
        val parts2 = ArrayDeque(parts)
        var result = parts2.removeFirst().visit(evaluator)
        // For a + b - c, removing a leaves [+, b, -, c], which windows into [+, b] and [-, c].
        for (nextTwoNodes in parts2.windowed(2, 2)) {
            result = aggregate(evaluator, result, nextTwoNodes)
        }

        return result
    }

    private fun aggregate(
        evaluator: QepEvaluator,
        accumulator: Any?,
        nextTwoNodes: List<QepNode>,
    ): Any? {
        if (accumulator == null) throw RuntimeException("Accumulator cannot be null")
        if (nextTwoNodes.size != 2) throw RuntimeException("Expecting exactly two nodes but got ${nextTwoNodes.size}")
        val operator = nextTwoNodes.first().visit(evaluator).let {
            if (it is Operator) it
            else throw RuntimeException("Expecting operator but got $it")
        }
        val rhs = nextTwoNodes.last().visit(evaluator)
        // Both the accumulator and rhs are already evaluated values, so supports sees runtime
        // values, not nodes.
        val agent = aggregators.firstOrNull { it.supports(accumulator, rhs) } ?: defaultAggregator
        return agent.aggregate(operator, accumulator, rhs)
    }
}
