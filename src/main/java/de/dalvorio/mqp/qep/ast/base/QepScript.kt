/*
 * A top-level list of statements, registered as children and printed one after another with the
 * configured separator; or and and build combined scripts.
 */
package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.ast.expression.ConjunctionExpression
import de.dalvorio.mqp.qep.ast.expression.DisjunctionExpression
import de.dalvorio.mqp.qep.print.PrintOptions

data class QepScript(override val startPos: Int, override val endPos: Int, val statements: List<QepNode>) :
    QepNode(startPos, endPos, *statements.toTypedArray()) {

    override fun toStringAST(options: PrintOptions): String =
        statements.joinToString(options.separateStatementsWith) { it.toStringAST(options) }

    /**
     * Wraps each script in its own Block and joins the two under a disjunction that spans from
     * this start to other's end; and does the same with a conjunction. Building the blocks
     * reassigns both input scripts' parent to the new blocks.
     */
    fun or(other: QepScript) = QepScript(startPos, other.endPos, listOf(
        DisjunctionExpression(startPos, other.endPos, listOf(
            Block(startPos, endPos, listOf(this)),
            Block(other.startPos, other.endPos, listOf(other))
        ))
    ))
    fun and(other: QepScript) = QepScript(startPos, other.endPos, listOf(
        ConjunctionExpression(startPos, other.endPos, listOf(
            Block(startPos, endPos, listOf(this)),
            Block(other.startPos, other.endPos, listOf(other))
        ))
    ))
}
