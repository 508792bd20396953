/*
 * Float literal node whose equality and hashing depend only on the parsed Float, not on positions
 * or payload.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.TypedValue

data class FloatLiteral(override val startPos: Int, override val endPos: Int, val payload: String, val value: Float)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(value)

    /**
     * Against a DoubleLiteral the Float is widened first, so 2.5f equals 2.5, while 0.1f does not
     * equal 0.1.
     */
    override fun equals(other: Any?) = when (other) {
        is FloatLiteral -> this.value == other.value
        is DoubleLiteral -> this.value.toDouble() == other.value
        else -> super.equals(other)
    }

    override fun hashCode() = value.hashCode()

}
