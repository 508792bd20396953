/*
 * Registers the static call Map.of, which reads its arguments as alternating keys and values.
 */
package de.dalvorio.mqp.qep.eval.function.collection

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry

object TopLevelMapFunctions {
    fun register(functionRegistry: FunctionRegistry) {
        functionRegistry.registerStaticFunction("Map", "of") { createMap(arguments) }
    }

    private fun createMap(args: List<Any?>): Map<Any, Any?> {
        require(args.size % 2 == 0) { "Expecting an even number of arguments" }

        return buildMap {
            // Pairs are taken in order, so a repeated key keeps its last value: Map.of("a", 1,
            // "a", 2) gives {a=2}. Null values are allowed.
            args.asSequence().windowed(2, 2).forEach {
                val key = it.first() ?: throw IllegalArgumentException("Map key can't be null")
                put(key, it.last())
            }
        }
    }
}
