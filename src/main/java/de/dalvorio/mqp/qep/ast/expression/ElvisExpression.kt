/*
 * Prints an Elvis chain as source text, rebuilding the operator spacing instead of printing the
 * parsed operator nodes.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.Elvis
import de.dalvorio.mqp.qep.print.PrintOptions

data class ElvisExpression(override val startPos: Int, override val endPos: Int, val parts: List<QepNode>) : QepNode(startPos, endPos, *parts.toTypedArray()) {
    override fun toStringAST(options: PrintOptions): String = buildString {
        // Elvis operator nodes are dropped and " ?: " is put between the remaining operands, so
        // parts [a, Elvis, b] print as "a ?: b".
        append(children.filter{ it !is Elvis }.joinToString(" ?: ") { it.toStringAST(options) })
    }
}
