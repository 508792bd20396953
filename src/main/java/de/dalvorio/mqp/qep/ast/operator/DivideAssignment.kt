package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Leaf node for the compound /= token, typed as AssigmentAndOperator rather than as a plain infix
 * operator.
 */
data class DivideAssignment(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos), AssigmentAndOperator {
    override fun toStringAST(options: PrintOptions): String = "/="
}
