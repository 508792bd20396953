package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * NavigationExpression = 'a.b', 'a.foo.bar(1).bazz()' etc.<br/>
 * If [safeNavigation] is `true`, the dot that joins the expression is prepended by a `?` making it a safe-navigation dot.
 */
data class NavigationExpression(
    override val startPos: Int,
    override val endPos: Int,
    val target: QepNode,
    val identifier: Identifier,
    val safeNavigation: Boolean
) : QepNode(startPos, endPos) {
    /**
     * The result is target, dot, identifier with no spaces. Target `a`, identifier `b` and
     * safeNavigation true give `a?.b`, or `a.b` when false.
     */
    override fun toStringAST(options: PrintOptions) = buildString {
        append(target.toStringAST(options))
        if (safeNavigation) {
            append("?.")
        } else {
            append(".")
        }
        append(identifier.toStringAST(options))
    }
}
