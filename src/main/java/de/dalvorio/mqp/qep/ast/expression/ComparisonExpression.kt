/*
 * Node for a left side, operator and right side, passed to QepNode in that order; printing joins
 * the three children's printed forms with single spaces.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class ComparisonExpression(override val startPos: Int, override val endPos: Int, val lhs: QepNode, val operator: QepNode, val rhs: QepNode) : QepNode(startPos, endPos, lhs, operator, rhs) {
    override fun toStringAST(options: PrintOptions) = "" + children.joinToString(separator = " ") { it.toStringAST(options) }
}
