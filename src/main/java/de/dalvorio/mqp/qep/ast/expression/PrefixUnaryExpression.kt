/*
 * Represents a prefix unary expression and prints it as the operator's text followed directly by
 * the operand's text.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.UnaryPrefixOperator
import de.dalvorio.mqp.qep.print.PrintOptions

data class PrefixUnaryExpression(
    override val startPos: Int,
    override val endPos: Int,
    val prefix: UnaryPrefixOperator,
    val expression: QepNode
) : QepNode(startPos, endPos, expression) {
    override fun toStringAST(options: PrintOptions): String {
        // No space is inserted, so an operator printing - and an operand printing x give -x.
        return prefix.toStringAST(options) + expression.toStringAST(options)
    }
}
