/*
 * Models the <= comparison token as a tree node with its source span, and toStringAST renders it
 * as <=.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class LessThanOrEqual(
        override val startPos: Int,
        override val endPos: Int,
) : QepNode(startPos, endPos), ComparisonOperator {
    override fun toStringAST(options: PrintOptions): String {
        return "<="
    }
}
