package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Node wrapping a single expression of the QEP-AST
 */
data class Statement(override val startPos: Int, override val endPos: Int, val expression: QepNode) : QepNode(startPos, endPos, expression) {
    /**
     * Prints exactly what the wrapped expression prints, adding no terminator or surrounding text.
     */
    override fun toStringAST(options: PrintOptions): String {
        return expression.toStringAST(options)
    }
}
