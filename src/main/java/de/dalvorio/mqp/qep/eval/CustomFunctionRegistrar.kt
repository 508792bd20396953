/*
 * Contract for adding extra functions into a FunctionRegistry.
 */
package de.dalvorio.mqp.qep.eval

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry

fun interface CustomFunctionRegistrar {
    fun register(functionRegistry: FunctionRegistry)
}
