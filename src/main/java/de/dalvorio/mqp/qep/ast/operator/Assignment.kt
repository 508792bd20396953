package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf node for the plain = token; unlike DivideAssignment, it implements no operator interface.
 */
data class Assignment(
    override val startPos: Int,
    override val endPos: Int) : QepNode(startPos, endPos) {
    override fun toStringAST(options: PrintOptions): String = "="
}
