/*
 * Keys functions called on a named static target. The fallback match ignores the call target and
 * is plain data-class equality.
 */
package de.dalvorio.mqp.qep.eval.function

data class StaticFunctionSignature(
    val target: StaticFunctionTarget,
    override val name: String
) : FunctionSignature {
    override fun equalsSignature(other: FunctionSignature, target: Any?): Boolean {
        return this == other
    }
}
