package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf node printing --; it implements both the prefix and postfix unary interfaces, so one type
 * serves either position.
 */
data class Decrement(
    override val startPos: Int,
    override val endPos: Int)
    : QepNode(startPos, endPos), UnaryPrefixOperator, UnaryPostfixOperator {
    override fun toStringAST(options: PrintOptions): String = "--"
}
