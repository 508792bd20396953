package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf comparison-operator node printing >=, which also makes it an InfixOperator.
 */
data class GreaterThanOrEqual(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos), ComparisonOperator {
    override fun toStringAST(options: PrintOptions) = ">="
}
