/*
 * Models a lambda body with optional parameters and prints it using the brace-wrapping, separator
 * and indent settings from PrintOptions.
 */
package de.dalvorio.mqp.qep.ast.expression

import de.dalvorio.mqp.qep.ast.base.Block
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * A lambda-block is a collection of statements with an optional list of variables in front like so: `<Identifier> (',' Identifier)* '->' statement+`.
 */
data class LambdaBlock(
    override val startPos: Int,
    override val endPos: Int,
    val variables: List<String> = listOf(),
    val statements: List<QepNode>
) : QepNode(startPos, endPos, children = *statements.toTypedArray()) {

    override fun toStringAST(options: PrintOptions): String {
        return buildString {
            append("{")
            // A lone parameter named it is implicit and omitted: [it] prints no header, [x] prints
            // "x -> " and [a, b] prints "a, b -> ".
            if((variables.size == 1 && variables.first() != "it") || variables.size > 1) {
                append(variables.joinToString(", "))
                append(" -> ")
            }
            if(options.lambdas.wrapAfterOpeningBrace) append("\n")
            // prependIndent indents every line of the joined statements, including lines from
            // multi-line statements.
            append(statements.joinToString(separator = options.separateStatementsWith) { it.toStringAST(options) }.prependIndent(options.indentWith))
            if(options.lambdas.wrapBeforeClosingBrace) append("\n")
            append("}")
        }
    }

    fun asBlock() = Block(startPos, endPos, statements)
}
