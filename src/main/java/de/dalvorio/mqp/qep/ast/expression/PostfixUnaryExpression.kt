/*
 * Pairs an identifier with a postfix operator and prints them side by side, with the operator
 * after the identifier.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.UnaryPostfixOperator
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * PostfixUnaryExpression = identifier followed by a postfix operator
 */
data class PostfixUnaryExpression(
    override val startPos: Int,
    override val endPos: Int,
    val identifier: Identifier,
    val postfix: UnaryPostfixOperator
) : QepNode(startPos, endPos, identifier) {
    override fun toStringAST(options: PrintOptions): String {
        // No space is inserted, so the operator's printed text follows the identifier immediately.
        return "${identifier.toStringAST(options)}${postfix.toStringAST(options)}"
    }
}
