/*
 * Keys instance functions by receiver class. The fallback match accepts any runtime target that is
 * an instance of that class.
 */
package de.dalvorio.mqp.qep.eval.function

import kotlin.reflect.KClass

data class InstanceFunctionSignature(
    val target: KClass<out Any>,
    override val name: String
) : FunctionSignature {
    override fun equalsSignature(other: FunctionSignature, target: Any?): Boolean {
        @Suppress("KotlinEqualsBetweenInconvertibleTypes")
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InstanceFunctionSignature

        // This checks the runtime call target, not other's class. A signature registered for
        // Number therefore matches a call on the Int 5 when the names are equal.
        if (!this.target.isInstance(target)) return false
        if (name != other.name) return false

        return true
    }
}
