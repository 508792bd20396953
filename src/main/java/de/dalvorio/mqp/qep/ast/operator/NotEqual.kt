/*
 * Models the != token as an equality tree node with its source span, rendered by toStringAST as
 * !=.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class NotEqual(
        override val startPos: Int,
        override val endPos: Int,
) : QepNode(startPos, endPos), EqualityOperator {
    override fun toStringAST(options: PrintOptions): String {
        return "!="
    }
}
