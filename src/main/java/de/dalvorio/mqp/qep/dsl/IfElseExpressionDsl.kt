/*
 * Collects an if-else expression's condition and branches through setters, then assembles them
 * into an IfElseExpression node.
 */
package de.dalvorio.mqp.qep.dsl

import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.IfElseExpression

class IfElseExpressionDsl : QepDslBase {
    lateinit var condition: QepNode
    lateinit var trueBranch: Block
    var falseBranch: Block? = null

    fun condition(condition: QepNode) {
        this.condition = condition
    }

    fun whenTrue(block: Block) {
        this.trueBranch = block
    }

    fun whenFalse(block: Block) {
        this.falseBranch = block
    }

    /**
     * Throws if condition or whenTrue was never called, since both are lateinit; a falseBranch
     * left unset is passed on as null.
     */
    fun build(): IfElseExpression {
        return IfElseExpression(
            -1,
            -1,
            condition,
            trueBranch,
            falseBranch
        )
    }
}
