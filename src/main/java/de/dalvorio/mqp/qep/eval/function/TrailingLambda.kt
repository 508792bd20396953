/*
 * Pairs a lambda block with the evaluator that runs it; evaluateWith binds positional arguments to
 * the block's variable names and installs them as evaluator context before evaluating.
 */
package de.dalvorio.mqp.qep.eval.function

import de.dalvorio.mqp.qep.ast.expression.LambdaBlock
import de.dalvorio.mqp.qep.eval.QepEvaluator

/**
 * Captures the data elements needed when evaluating trailing lambdas.
 */
data class TrailingLambda(
    val evaluator: QepEvaluator,
    val block: LambdaBlock
) {
    fun evaluate(): Any? {
        return evaluator.evaluate(block)
    }

    fun evaluateWith(vararg it: Any?): Any? {
        require(block.variables.size == it.size) {
            "expected ${it.size} variables, got ${block.variables.size}"
        }
        // Pairs in order: variables (a, b) with arguments (1, 2) give {a=1, b=2}.
        val map = block.variables.zip(it).toMap()
        return evaluateWithContext(map)
    }

    fun evaluateWithContext(additionalContext: Map<String, Any?>): Any? {
        // Bindings go onto the shared evaluator first, so the block can see them.
        evaluator.addContext(additionalContext)
        return evaluator.evaluate(block)
    }
}
