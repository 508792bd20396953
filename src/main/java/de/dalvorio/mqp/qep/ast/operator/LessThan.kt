/*
 * Models the < comparison token as a tree node carrying its source span, printed back as <.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class LessThan(
        override val startPos: Int,
        override val endPos: Int,
) : QepNode(startPos, endPos), ComparisonOperator {
    override fun toStringAST(options: PrintOptions): String {
        return "<"
    }
}
