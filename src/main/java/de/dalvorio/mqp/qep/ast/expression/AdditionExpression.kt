/*
 * Node built from an ordered list of parts, handed to QepNode as its children; printing joins
 * every child's printed form with single spaces, operators included, in list order.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class AdditionExpression(override val startPos: Int, override val endPos: Int, val parts: List<QepNode>) : QepNode(startPos, endPos, *parts.toTypedArray()) {
    override fun toStringAST(options: PrintOptions): String {
        return "" + children.joinToString(separator = " ") { it.toStringAST(options) }
    }
}
