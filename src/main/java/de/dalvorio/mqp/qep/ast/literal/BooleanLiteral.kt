/*
 * Boolean literal node whose typed value comes from BooleanTypedValue.forValue and whose equality
 * and hashing use only the parsed Boolean.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.BooleanTypedValue
import de.dalvorio.mqp.qep.ast.support.TypedValue

data class BooleanLiteral(override val startPos: Int, override val endPos: Int, val payload: String, val value: Boolean)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = BooleanTypedValue.forValue(value)

    /**
     * Positions and payload text are ignored, so any two true literals are equal.
     */
    override fun equals(other: Any?) = when {
        other !is BooleanLiteral -> super.equals(other)
        else -> this.value == other.value
    }

    override fun hashCode() = value.hashCode()
}
