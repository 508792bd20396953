/*
 * Records a call's optional target, safe-call flag and arguments, then emits them as one function
 * expression.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.FunctionExpression

class FunctionDsl(val name: String) : QepDslBase {
    /**
     * Stays null until target is called, which gives a call with no target.
     */
    private var target: QepNode? = null
    private var safeCall: Boolean = false
    private val arguments: MutableList<QepNode> = mutableListOf()

    /**
     * A later call replaces both values, and omitting safeCall sets the flag back to false.
     */
    fun target(target: QepNode, safeCall: Boolean = false) {
        this.target = target
        this.safeCall = safeCall
    }

    fun argument(argument: QepNode) {
        this.arguments.add(argument)
    }

    fun build(): FunctionExpression {
        return FunctionExpression(
            -1,
            -1,
            name,
            safeCall = safeCall,
            target = target,
            arguments = arguments
        )
    }
}
