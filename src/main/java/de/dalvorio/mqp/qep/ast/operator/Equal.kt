package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf node printing ==, typed as EqualityOperator and therefore also as InfixOperator.
 */
data class Equal(
    override val startPos: Int,
    override val endPos: Int) : QepNode(startPos, endPos), EqualityOperator {
    override fun toStringAST(options: PrintOptions): String = "=="
}
