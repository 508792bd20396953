/*
 * Holds a braced sequence of statements, registers them as children, and prints them indented
 * inside braces, with line wrapping set by the print options.
 */
package de.dalvorio.mqp.qep.ast.base

import de.dalvorio.mqp.qep.print.PrintOptions

data class Block(override val startPos: Int, override val endPos: Int, val statements: List<QepNode>) : QepNode(startPos, endPos, *statements.toTypedArray()) {
    override fun toStringAST(options: PrintOptions): String =
        buildString {
            append("{")
            // Indenting after the join puts the indent on every line of the joined text, including
            // lines inside multi-line statements.
            statements.joinToString(options.separateStatementsWith) { it.toStringAST(options) }
                .prependIndent(options.indentWith)
                .let {
                    if (options.block.wrapAfterOpeningBrace) { append("\n") }
                    append(it)
                    if (options.block.wrapBeforeClosingBrace) { append("\n") }
                }
            append("}")
        }
}
