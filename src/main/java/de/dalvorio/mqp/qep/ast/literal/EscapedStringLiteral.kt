/*
 * Literal node for quoted text that uses its payload as both the typed value and the basis of
 * equality and hashing.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.TypedValue
import de.dalvorio.mqp.qep.print.PrintOptions

data class EscapedStringLiteral(override val startPos: Int, override val endPos: Int, val payload: String)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(payload)

    /**
     * trimIndent removes the blank first and last lines and the leading tabs, so payload abc
     * prints as "abc" wrapped in double quotes.
     */
    override fun toStringAST(options: PrintOptions): String = """
			"$payload"
		""".trimIndent()

    override fun equals(other: Any?) = when {
        other !is EscapedStringLiteral -> super.equals(other)
        else -> this.payload == other.payload
    }

    override fun hashCode(): Int = payload.hashCode()
}
