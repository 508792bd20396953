/*
 * Models the ++ token as a tree node with its source span, fitting both prefix and postfix
 * operator positions.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class Increment(
        override val startPos: Int,
        override val endPos: Int,
) : QepNode(startPos, endPos), UnaryPrefixOperator, UnaryPostfixOperator {
    override fun toStringAST(options: PrintOptions): String {
        return "++"
    }
}
