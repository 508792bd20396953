/*
 * Represents member access on an expression, printing a plain dot or, when safeNavigation is set,
 * the safe-call operator before the identifier.
 */
package de.dalvorio.mqp.qep.ast.expression.suffix

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.expression.Identifier
import de.dalvorio.mqp.qep.print.PrintOptions

data class NavigationSuffix(
    override val startPos: Int,
    override val endPos: Int,
    val safeNavigation: Boolean,
    val identifier: Identifier
) : QepNode(startPos, endPos) {

    override fun toStringAST(options: PrintOptions): String = buildString {
        // With an identifier printing as name, true yields ?.name and false yields .name.
        if (safeNavigation) append("?.") else append(".")
        append(identifier.toStringAST(options))
    }
}
