/*
 * Represents an assignment and prints it as a val declaration, rendering the target's name and the
 * assigned expression with the same print options.
 */
package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.print.PrintOptions

data class AssignmentStatement(override val startPos: Int, override val endPos: Int, val target: Identifier, val expression: QepNode) : QepNode(startPos, endPos) {
    override fun toStringAST(options: PrintOptions): String = "val ${target.name} = ${expression.toStringAST(options)}"
}
