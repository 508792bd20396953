/*
 * Represents a trailing lambda with parameter names and body statements, printed in braces with an
 * optional parameter list and arrow before the body.
 */
package de.dalvorio.mqp.qep.ast.expression.suffix

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class LambdaSuffix(
    override val startPos: Int,
    override val endPos: Int,
    val variables: List<String>,
    val statements: List<QepNode>
) : QepNode(startPos, endPos) {

    override fun toStringAST(options: PrintOptions): String = buildString {
        append("{")
        // As in LambdaBlock, a lone `it` is the implicit parameter and is not printed.
        if ((variables.size == 1 && variables.first() != "it") || variables.size > 1) {
            append(variables.joinToString(", "))
            append(" -> ")
        }
        // Statements are joined with the separator taken from the print options, so the caller
        // controls the body layout.
        append(statements.joinToString(separator = options.separateStatementsWith) { it.toStringAST(options) })
        append("}")
    }
}
