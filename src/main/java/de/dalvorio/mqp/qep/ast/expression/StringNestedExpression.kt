/*
 * Wraps an expression embedded in a string template and prints it inside template braces.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class StringNestedExpression(
    override val startPos: Int,
    override val endPos: Int,
    val expression: QepNode
) : QepNode(startPos, endPos, expression) {
    override fun toStringAST(options: PrintOptions): String {
        // The backslash keeps the dollar sign literal, so an operand printing a + b gives ${a +
        // b}.
        return "\${${expression.toStringAST(options)}}"
    }
}
