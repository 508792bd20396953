package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf comparison-operator node printing >, which makes it an InfixOperator too.
 */
data class GreaterThan(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos), ComparisonOperator {
    override fun toStringAST(options: PrintOptions) = ">"
}
