/*
 * Evaluates a chain of operands joined by operators by visiting each node with the given
 * QepEvaluator and folding the results left to right. Each step uses the first registered
 * MultiplicationAggregator that supports the running value and the next operand, otherwise
 * DefaultMultiplicationEvaluator.
 */
package de.dalvorio.mqp.qep.eval.support

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.Operator
import de.dalvorio.mqp.qep.eval.QepAstVisitor
import de.dalvorio.mqp.qep.eval.QepEvaluator

class MultiplicationEvaluator {

    /**
     * Kept in insertion order, so the earliest registration wins when several support a pair;
     * adding the same aggregator twice has no effect.
     */
    private val aggregators: MutableSet<MultiplicationAggregator> = mutableSetOf()

    private val defaultAggregator = DefaultMultiplicationEvaluator

    fun register(aggregator: MultiplicationAggregator) {
        aggregators.add(aggregator)
    }

    // parts are a first operand followed by (operator, operand) pairs
    fun compute(
        evaluator: QepEvaluator,
        parts: List<QepNode>
    ): Any? {
        if(parts.size == 1){
            return parts.first().visit(evaluator)
        }

        // An even count, including an empty list, cannot pair up after the first operand.
        if(parts.size % 2 == 0) {
            throw RuntimeException("Wrong num of parts")
        }

        val nodes = ArrayDeque(parts.toList())

        var result = nodes.removeFirst().visit(evaluator)
        // For [2, op1, 3, op2, 4] this yields aggregate(aggregate(2, op1, 3), op2, 4).
        nodes.windowed(size = 2, step = 2).forEach {
            result = aggregate(evaluator, result, it)
        }


        return result
    }

    private fun aggregate(
        evaluator: QepEvaluator,
        accumulator: Any?,
        nextTwoNodes: List<QepNode>
    ): Any? {
        // A null first operand or a null result from an earlier step ends the chain with an error.
        if (accumulator == null) {
            throw RuntimeException("Accumulator cannot be null")
        }

        if(nextTwoNodes.size != 2) {
            throw RuntimeException("Expecting exactly two nodes but got ${nextTwoNodes.size}")
        }

        val operatorNode = nextTwoNodes.first().visit(evaluator)
        if (operatorNode !is Operator) {
            throw RuntimeException("Expecting operator but got $operatorNode")
        }

        val rhs = nextTwoNodes.last().visit(evaluator)
        val aggregator = aggregators.firstOrNull { it.supports(accumulator, rhs) } ?: defaultAggregator
        val result = aggregator.aggregate(operatorNode, accumulator, rhs)

        return result
    }
}
