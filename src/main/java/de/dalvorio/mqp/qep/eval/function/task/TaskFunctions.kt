/*
 * Registers three script functions that look up a task parameter by a single string key through
 * platformFunctionsProvider. The top-level taskParameter and the static Task.jsonParameter parse
 * the stored value with fromJsonString. A missing parameter yields null in each case, because
 * parsing runs only inside let.
 */
package de.dalvorio.mqp.qep.eval.function.task

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

/**
 * Registers helper functions that expose Task parameter lookups.
 */
internal object TaskFunctions {
    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {
        functions.registerTopLevelFunction("taskParameter") {
            val key = arguments.requireSingleString()
            val raw = platformFunctionsProvider.taskParameter(key)?.let { value ->
                platformFunctionsProvider.fromJsonString(value)
            }
            raw
        }

        functions.registerStaticFunction("Task", "parameter") {
            val key = arguments.requireSingleString()
            // Returns the stored value unparsed, unlike the other two registrations.
            platformFunctionsProvider.taskParameter(key)
        }

        functions.registerStaticFunction("Task", "jsonParameter") {
            val key = arguments.requireSingleString()
            platformFunctionsProvider.taskParameter(key)
                ?.let(platformFunctionsProvider::fromJsonString)
        }
    }
}
