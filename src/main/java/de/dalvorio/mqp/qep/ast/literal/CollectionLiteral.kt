/*
 * Literal node for a bracketed list of child nodes; it prints them using the collectionLiteral
 * settings of PrintOptions and compares by the item list alone.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.ast.support.TypedValue
import de.dalvorio.mqp.qep.print.PrintOptions

/**
 * Literal for any collection that is constructed using QEP
 */
data class CollectionLiteral(override val startPos: Int, override val endPos: Int, val payload: String, val items: List<QepNode>)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(items)

    /**
     * Each item prints recursively with the same options, and every line of it gets the indent
     * prefix; with separator ", ", no wrapping and an empty indent, items a and b print as [a, b].
     */
    override fun toStringAST(options: PrintOptions): String = StringBuilder("[").apply {
        if (options.collectionLiteral.wrapAfterOpeningBrace) append("\n")
        append(items.joinToString(
            separator = options.collectionLiteral.separateItemsWith,
            transform = { item -> item.toStringAST(options).prependIndent(options.collectionLiteral.indentItemsWith) } ))
        if (options.collectionLiteral.wrapBeforeClosingBrace) append("\n")
        append("]")
    }.toString()

    override fun equals(other: Any?) = when {
        other !is CollectionLiteral -> super.equals(other)
        else -> this.items == other.items
    }

    override fun hashCode(): Int = items.hashCode()
}
