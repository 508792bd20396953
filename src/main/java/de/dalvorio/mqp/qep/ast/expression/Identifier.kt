/*
 * Represents a bare name in an expression; printing returns the name unchanged and ignores the
 * options.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class Identifier(override val startPos: Int, override val endPos: Int, val name: String) : QepNode(startPos, endPos) {
    override fun toStringAST(options: PrintOptions): String = name
}
