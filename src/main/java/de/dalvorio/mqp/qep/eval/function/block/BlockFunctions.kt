package de.dalvorio.mqp.qep.eval.function.block

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

/**
 * Block-scoped registrations: static `parameter(name)`.
 */
object BlockFunctions {
    fun register(
        functionRegistry: FunctionRegistry,
        properties: TypePropertiesRegistry
    ) {
        // Registered as static, so no block receiver is needed, only the name.
        functionRegistry.registerStaticFunction("Block", "parameter") {
            // The lookup runs only after the single string argument has been obtained.
            val name = arguments.requireSingleString()
            // Returns the value stored under the given name in the invocation context.
            ctx.get(name)
        }
    }
}
