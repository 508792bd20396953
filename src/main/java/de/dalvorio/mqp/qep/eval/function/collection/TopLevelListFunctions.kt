/*
 * Registers the static call List.of, which returns a new read-only list holding the call's
 * arguments in order, nulls included.
 */
package de.dalvorio.mqp.qep.eval.function.collection

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry

object TopLevelListFunctions {
    fun register(functionRegistry: FunctionRegistry) {
        functionRegistry.registerStaticFunction("List", "of") { creatList(arguments) }
    }

    private fun creatList(args: List<Any?>): List<Any?> {
        return buildList { args.forEach { add(it) } }
    }
}
