/*
 * Models the compound assignment operator += as a syntax tree node that prints back as its
 * two-character symbol.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class PlusAssignment(override val startPos: Int, override val endPos: Int) : QepNode(startPos, endPos), AssigmentAndOperator {
    override fun toStringAST(options: PrintOptions): String = "+="
}
