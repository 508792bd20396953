package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * A multiplicative expression is made out of a list of parts, printed separated by spaces.
 */
data class MultiplicationExpression(
    override val startPos: Int,
    override val endPos: Int,
    val parts: List<QepNode>
) : QepNode(startPos, endPos, children = *parts.toTypedArray()) {
    override fun toStringAST(options: PrintOptions): String {
        // Parts are only joined with single spaces and no operator is added, so any operator must
        // already be one of the parts.
        return "${children.joinToString(" ") { it.toStringAST(options) }}"
    }

}
