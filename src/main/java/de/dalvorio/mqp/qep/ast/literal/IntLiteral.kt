/*
 * Int literal node whose equality and hashing depend only on the parsed Int, not on source
 * positions or payload.
 */
package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.TypedValue

data class IntLiteral(override val startPos: Int, override val endPos: Int, val payload: String, val value: Int)
    : Literal(payload, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(value)

    /**
     * The Int is widened to Long before comparing, so IntLiteral 5 equals LongLiteral 5 regardless
     * of radix.
     */
    override fun equals(other: Any?) = when (other) {
        is IntLiteral -> this.value == other.value
        is LongLiteral -> this.value.toLong() == other.value
        else -> super.equals(other)
    }

    override fun hashCode() = value.hashCode()
}
