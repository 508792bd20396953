/*
 * Models an if expression whose branches may be absent and prints it back as source, writing only
 * the branches that exist.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Only the condition and the non-null branches are passed to QepNode as children.
 */
data class IfElseExpression(
    override val startPos: Int,
    override val endPos: Int,
    val condition: QepNode,
    val trueBranch: Block?,
    val falseBranch: Block?
) : QepNode(startPos, endPos, *listOfNotNull(condition, trueBranch, falseBranch).toTypedArray()) {

    override fun toStringAST(options: PrintOptions): String = buildString {
        append("if (")
        append(condition.toStringAST(options))
        append(") ")
        trueBranch?.also { append(it.toStringAST(options)) }
        // " else " is written only when a false branch exists, so without one the output ends with
        // the true branch's text.
        falseBranch?.also {
            append(" else ")
            append(it.toStringAST(options))
        }
    }
}
