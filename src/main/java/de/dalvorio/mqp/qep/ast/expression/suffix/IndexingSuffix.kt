/*
 * Represents an index access suffix and prints its single inner expression inside square brackets.
 */
package de.dalvorio.mqp.qep.ast.expression.suffix

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class IndexingSuffix(
    override val startPos: Int,
    override val endPos: Int,
    val expression: QepNode
) : QepNode(startPos, endPos) {

    override fun toStringAST(options: PrintOptions): String = buildString {
        append("[")
        // The inner node is printed recursively with the caller's options, so a node printing as x
        // gives [x].
        append(expression.toStringAST(options))
        append("]")
    }
}
