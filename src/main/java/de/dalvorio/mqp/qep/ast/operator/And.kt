/*
 * Leaf infix-operator node carrying only a source span, with no operands, and printing back as &&.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class And(
    override val startPos: Int,
    override val endPos: Int) : QepNode(startPos, endPos), InfixOperator {
    override fun toStringAST(options: PrintOptions): String = "&&"
}
