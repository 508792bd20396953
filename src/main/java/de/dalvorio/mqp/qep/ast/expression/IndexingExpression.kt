/*
 * Represents an indexing access and prints it as the target's text followed by the index text in
 * square brackets.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * ```
 * target '[' indexExpression ']'
 * ```
 *
 * Example: `ds[69]`
 */
data class IndexingExpression(
    override val startPos: Int,
    override val endPos: Int,
    val target: QepNode,
    val indexExpression: QepNode
) : QepNode(startPos, endPos, indexExpression) {
    override fun toStringAST(options: PrintOptions): String {
        // For ds[69], target prints ds and the index prints 69, giving ds[69].
        return "${target.toStringAST(options)}[${indexExpression.toStringAST(options)}]"
    }
}
