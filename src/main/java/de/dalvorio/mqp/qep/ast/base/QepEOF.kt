/*
 * A node with positions and no children that prints as an empty string.
 */
package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.print.PrintOptions

data class QepEOF(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos) {
    override fun toStringAST(options: PrintOptions): String = ""
}
