package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf node printing ?:, typed only as a general Operator, not as InfixOperator.
 */
data class Elvis(
    override val startPos: Int,
    override val endPos: Int) : QepNode(startPos, endPos), Operator {
    override fun toStringAST(options: PrintOptions): String = "?:"
}
