/*
 * Node built from ordered parts given to QepNode as children; printing drops every child that is
 * an Or node and joins the rest with " || ", so children [a, Or, b] print as "a || b".
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.operator.Or
import de.dalvorio.mqp.qep.print.PrintOptions

data class DisjunctionExpression(override val startPos: Int, override val endPos: Int, val parts: List<QepNode>) : QepNode(startPos, endPos, *parts.toTypedArray()), BooleanExpression {
    override fun toStringAST(options: PrintOptions): String {
        return StringBuilder().append(children.filterNot { it is Or }.joinToString(separator = " || ") { it.toStringAST(options) }).toString()
    }
}
