/*
 * Represents a when expression without a subject, made of ordinary entries and an optional default
 * entry printed last. The whenExpressions print options control brace wrapping and the separator
 * between entries.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class WhenExpression(
    override val startPos: Int,
    override val endPos: Int,
    val entries: List<QepNode>,
    val defaultEntry: QepNode?
) : QepNode(startPos, endPos, *(entries + listOfNotNull(defaultEntry)).toTypedArray()) {
    override fun toStringAST(options: PrintOptions): String {
        return StringBuilder().apply {
            append("when {")
            if (options.whenExpressions.wrapAfterOpeningBrace) {
                append("\n")
            }
            append(
                entries.joinToString(options.whenExpressions.separateEntriesWith) { it.toStringAST(options) }
                    .prependIndent(options.indentWith)
            )
            if (defaultEntry != null) {
                // This separator is written even when entries is empty, so the output then starts
                // with it right after the opening brace.
                append(options.whenExpressions.separateEntriesWith)
                append(defaultEntry.toStringAST(options).prependIndent(options.indentWith))
            }
            if (options.whenExpressions.wrapBeforeClosingBrace) {
                append("\n")
            }
            append("}")
        }.toString()
    }
}
