/*
 * Models the *= compound assignment token as a tree node carrying its source span, rendered by
 * toStringAST as *=.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class MultiplyAssignment(
    override val startPos: Int,
    override val endPos: Int,
) : QepNode(startPos, endPos), AssigmentAndOperator {
    override fun toStringAST(options: PrintOptions): String {
        return "*="
    }
}
