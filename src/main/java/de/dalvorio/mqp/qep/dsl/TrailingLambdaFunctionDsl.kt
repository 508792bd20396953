package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.LambdaBlock
import de.dalvorio.mqp.qep.ast.expression.TrailingLambdaFunctionExpression

/**
 * DSL builder for [TrailingLambdaFunctionExpression].
 */
class TrailingLambdaFunctionDsl(
    /** The name of the function to be called */
    val name: String
) : QepDslBase {

    /** The target object on which the function is called */
    private var target: QepNode? = null

    /** Whether the target should use safeCall (`?.` operator) */
    private var safeCall: Boolean = false

    /** Non-lambda arguments to the function */
    private val arguments = mutableListOf<QepNode>()

    /** The lambda block (trailing block) */
    lateinit var block: LambdaBlock

    /**
     * Sets the optional [target] expression and whether it should use safeCall.
     *
     * @param target The expression the function is called on
     * @param safeCall Whether the call should be marked as safe (e.g., `target?.call()`)
     */
    fun target(target: QepNode, safeCall: Boolean = false) {
        // A second call overwrites the earlier target. Omitting safeCall resets it to false.
        this.target = target
        this.safeCall = safeCall
    }

    /**
     * Adds an argument to the function call.
     *
     * @param argument The argument to add
     */
    fun argument(argument: QepNode) {
        // Arguments keep call order, and duplicates are kept.
        arguments.add(argument)
    }

    /**
     * Creates the trailing lambda block for this call.
     *
     * @param statement The [QepNode]s that define the lambda body
     */
    fun lambda(vararg statement: QepNode) {
        // build() reads the lateinit block, so it throws UninitializedPropertyAccessException
        // unless lambda() ran first. A later call replaces the block, and no statements gives an
        // empty body.
        block = LambdaBlock(
            -1, -1,
            statements = statement.toList()
        )
    }

    /**
     * Builds and returns the [TrailingLambdaFunctionExpression].
     */
    fun build(): TrailingLambdaFunctionExpression = TrailingLambdaFunctionExpression(
        -1, -1,
        name = name,
        target = target,
        safeCall = safeCall,
        arguments = arguments,
        lambdaBlock = block
    )
}
