/*
 * Carries one call's inputs into a registered function lambda, which runs with this as receiver.
 */
package de.dalvorio.mqp.qep.eval.function

import de.dalvorio.mqp.qep.eval.function.platform.PlatformFunctionsProvider

class InvocationContext(
    val platformFunctionsProvider: PlatformFunctionsProvider,
    val ctx: Map<String, Any?>,
    val target: Any,
    val name: String,
    val arguments: List<Any?>,
    val trailingLambda: TrailingLambda?,
) {
    fun requireTrailingLambda(): TrailingLambda {
        // Example: target Unit, name max and arguments [1, 2] preview as "kotlin.Unit.max(1, 2) {
        // ... }".
        val typePreview = "$target.$name(${arguments.joinToString(", ")}) { ... }"

        return trailingLambda ?: throw RuntimeException("The function $typePreview expects a trailing lambda")
    }
}
