package de.dalvorio.mqp.qep.ast.literal

import de.dalvorio.mqp.qep.ast.support.TypedValue

/**
 * Literal for absent values.
 * Holds no useful information; there can be no two absent values
 */
data class NullLiteral(override val startPos: Int, override val endPos: Int) : Literal(null, startPos, endPos) {
    override val literalValue: TypedValue = TypedValue(null)

    /**
     * Any two NullLiterals are equal whatever their positions, since absent values cannot be told
     * apart.
     */
    override fun equals(other: Any?) = when {
        other !is NullLiteral -> super.equals(other)
        else -> true
    }

    override fun hashCode() = literalValue.hashCode()
}
