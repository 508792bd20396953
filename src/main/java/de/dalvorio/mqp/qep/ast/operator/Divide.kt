package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf infix-operator node printing /, holding only start and end positions, without operands.
 */
data class Divide(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos), InfixOperator {
    override fun toStringAST(options: PrintOptions): String = "/"
}
