/*
 * Represents a call suffix on an expression and prints its argument nodes, comma-separated, inside
 * parentheses.
 */
package de.dalvorio.mqp.qep.ast.expression.suffix

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class CallSuffix(
    override val startPos: Int,
    override val endPos: Int,
    val arguments: List<QepNode>
) : QepNode(startPos, endPos) {

    override fun toStringAST(options: PrintOptions): String = buildString {
        append("(")
        // Each argument is printed with the same options; with no arguments the result is "()".
        append(arguments.joinToString(separator = ", ") { it.toStringAST(options) })
        append(")")
    }
}
