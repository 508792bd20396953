/*
 * Models the unary prefix minus operator as a syntax tree node that prints back as a single dash.
 */
package de.dalvorio.mqp.qep.ast.operator

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Unary Minus
 */
data class UnaryMinus(override val startPos: Int, override val endPos: Int) :
	QepNode(startPos, endPos), UnaryPrefixOperator {

	override fun toStringAST(options: PrintOptions): String = "-"


}
