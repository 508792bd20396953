/*
 * Holds a binary equality comparison and prints it back as source text.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class EqualityExpression(
    override val startPos: Int, override val endPos: Int,
    val lhs: QepNode, val operator: QepNode, val rhs: QepNode
) : QepNode(startPos, endPos, lhs, operator, rhs) {

    /**
     * The operator is printed as its own child, so lhs, operator and rhs are joined by single
     * spaces.
     */
    override fun toStringAST(options: PrintOptions): String = "" + children.joinToString(" ") { it.toStringAST(options) }
}
