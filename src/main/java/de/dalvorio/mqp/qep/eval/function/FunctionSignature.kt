/*
 * Common key type for FunctionRegistry lookups, with a target-aware fallback match.
 */
package de.dalvorio.mqp.qep.eval.function

sealed interface FunctionSignature {
    val name: String

    fun equalsSignature(other: FunctionSignature, target: Any?): Boolean
}
