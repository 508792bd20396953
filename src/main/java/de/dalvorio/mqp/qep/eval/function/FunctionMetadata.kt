/*
 * Per-function flags: skipSimplification makes FunctionRegistry reject calls while simplifying.
 */
package de.dalvorio.mqp.qep.eval.function

data class FunctionMetadata(
    val skipSimplification: Boolean = false,
)
