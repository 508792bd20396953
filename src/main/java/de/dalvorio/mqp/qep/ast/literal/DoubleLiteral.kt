/*
 * Double literal node whose equality and hashing depend only on the parsed Double, not on
 * positions or payload.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.TypedValue

data class DoubleLiteral(override val startPos: Int, override val endPos: Int, val payload: String, val value: Double)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(value)

    /**
     * A Float is widened before comparing, so 1.5f equals 1.5, but 0.1f widens to about
     * 0.10000000149 and differs from 0.1.
     */
    override fun equals(other: Any?) = when (other) {
        is DoubleLiteral -> this.value == other.value
        is FloatLiteral -> this.value == other.value.toDouble()
        else -> super.equals(other)
    }

    override fun hashCode() = value.hashCode()
}
