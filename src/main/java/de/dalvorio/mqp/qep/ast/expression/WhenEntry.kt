/*
 * Represents one branch of a when expression and prints it as its condition, an arrow, then its
 * block.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class WhenEntry(
    override val startPos: Int,
    override val endPos: Int,
    val condition: QepNode,
    val block: QepNode
) : QepNode(startPos, endPos, condition, block) {
    override fun toStringAST(options: PrintOptions): String {
        // Spaces always surround the arrow, whatever the print options say.
        return "${condition.toStringAST(options)} -> ${block.toStringAST(options)}"
    }
}
