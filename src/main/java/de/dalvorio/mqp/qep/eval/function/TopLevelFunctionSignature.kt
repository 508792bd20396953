package de.dalvorio.mqp.qep.eval.function

/**
 * Key of a function called without a receiver, such as `listOf` or `resultOf`.
 */
data class TopLevelFunctionSignature(
    override val name: String
) : FunctionSignature {
    override fun equalsSignature(other: FunctionSignature, target: Any?): Boolean {
        return this == other
    }
}
