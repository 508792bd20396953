/*
 * Leaf literal node for plain string text that keeps its payload both raw and as a TypedValue,
 * prints it escaped in quotes, and compares by payload alone.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.StringUtils
import de.dalvorio.mqp.qep.ast.support.TypedValue
import de.dalvorio.mqp.qep.print.PrintOptions

data class StringLiteral(
    override val startPos: Int,
    override val endPos: Int,
    val payload: String
) : Literal(payload, startPos, endPos) {

    override val literalValue = TypedValue(payload)

    /**
     * trimIndent removes the blank first and last lines and the indentation, leaving only the
     * quoted, escaped text.
     */
    override fun toStringAST(options: PrintOptions): String = """
          "${StringUtils.escapeString(payload)}"
       """.trimIndent()

    override fun equals(other: Any?): Boolean = when (other) {
        is StringLiteral -> payload == other.payload
        else -> super.equals(other)
    }

    override fun hashCode(): Int = payload.hashCode()
}
