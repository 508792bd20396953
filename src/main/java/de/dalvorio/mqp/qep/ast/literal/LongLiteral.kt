/*
 * Long literal node whose equality and hashing depend only on the parsed Long, not on source
 * positions or payload.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.TypedValue

data class LongLiteral(override val startPos: Int, override val endPos: Int, val payload: String, val value: Long)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(value)

    /**
     * An IntLiteral is widened to Long before comparing, so LongLiteral 7 equals IntLiteral 7.
     */
    override fun equals(other: Any?) = when (other) {
        is LongLiteral -> this.value == other.value
        is IntLiteral -> this.value == other.value.toLong()
        else -> super.equals(other)
    }

    override fun hashCode() = value.hashCode()
}
