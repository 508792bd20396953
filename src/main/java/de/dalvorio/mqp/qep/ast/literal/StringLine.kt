/*
 * Models a quoted string as a node whose children are its parts. The parts mix text literals with
 * other nodes such as embedded expressions. The node prints those parts back inside one pair of
 * quotes and compares equal to a lone StringLiteral with the same text. It also flattens its
 * literal parts into one string, recursing into nested lines.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.base.EquatableNode
import de.dalvorio.mqp.qep.ast.base.QepNode
import de.dalvorio.mqp.qep.print.PrintOptions

data class StringLine(
    override val startPos: Int,
    override val endPos: Int,
    val parts: List<QepNode>
) : QepNode(startPos, endPos, *parts.toTypedArray()), EquatableNode {
    /**
     * Text literals emit their raw payload rather than their own toStringAST, which for
     * StringLiteral would add quotes and escaping. Other children print normally, and the whole
     * result is wrapped once in quotes.
     */
    override fun toStringAST(options: PrintOptions): String = """"${children.joinToString("") {
        val ast = when (it) {
            is StringLiteral -> it.payload
            is EscapedStringLiteral -> it.payload
            else -> it.toStringAST(options)
        }
        ast
    }}""""

    /**
     * Positions are ignored here. Two lines match on their parts alone, and a line holding exactly
     * one StringLiteral equals a bare StringLiteral with the same payload.
     */
    override fun equals(other: Any?): Boolean = when {
        other is StringLine -> parts == other.parts
        other is StringLiteral -> when {
            parts.size != 1 -> false
            else -> when (val node = parts.first()) {
                is StringLiteral -> node.payload == other.payload
                else -> false
            }
        }
        else -> super.equals(other)
    }

    override fun hashCode(): Int = parts.hashCode()

    /**
     * Non-literal parts are dropped, so parts StringLiteral a, an expression node, StringLiteral b
     * yield ab. The result is null only when no Literal or StringLine part exists.
     */
    fun literalValue(): String? {
        val parts = parts.filter { it is Literal || it is StringLine }
        return when {
            parts.isEmpty() -> null
            else -> {
                val sb = StringBuilder()
                parts.forEach {
                    @Suppress("USELESS_CAST")
                    when (it) {
                        is Literal -> sb.append((it as Literal).literalValue.value)
                        is StringLine -> sb.append((it as StringLine).literalValue())
                    }
                }
                sb.toString()
            }
        }
    }
}
