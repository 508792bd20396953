/*
 * Wraps a single expression's printed form in parentheses, keeping the explicit grouping in the
 * output.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * '(' Expression ')'
 * Example: "(first.second)"
 */
data class ParenthesizedExpression(
    override val startPos: Int,
    override val endPos: Int,
    val expression: QepNode
) : QepNode(startPos, endPos, expression) {
    override fun toStringAST(options: PrintOptions): String {
        // For first.second this yields (first.second).
        return "(${expression.toStringAST(options)})"
    }
}
