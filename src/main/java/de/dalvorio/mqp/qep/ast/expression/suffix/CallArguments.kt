/*
 * Holds a call's argument nodes with their source span and prints them as a bare comma-separated
 * list.
 */
package de.dalvorio.mqp.qep.ast.expression.suffix

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class CallArguments(
    override val startPos: Int,
    override val endPos: Int,
    val arguments: List<QepNode>
) : QepNode(startPos, endPos) {

    override fun toStringAST(options: PrintOptions): String = buildString {
        // No parentheses are added here, so an empty list prints as an empty string.
        append(arguments.joinToString(separator = ", ") { it.toStringAST(options) })
    }
}
