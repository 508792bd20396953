package de.dalvorio.mqp.qep.eval.function.results

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.InvocationContext
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

/**
 * Registers the results functions `resultOf` and
 * `collectResultsOfDynamicChapter`.
 *
 * Both functions only forward their arguments to the platform functions
 * provider of the invocation context; the actual lookup is done there.
 */
object ResultsFunctions {

    /**
     * Both lambdas run against the invocation context, so arguments, requireTrailingLambda and
     * platformFunctionsProvider belong to the current call.
     */
    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {
        // resultOf(key): forwards the key to the platform.
        functions.registerTopLevelFunction("resultOf") {
            val key = arguments.requireSingleString()
            // Whatever the platform returns is the value of the lambda and so of resultOf.
            platformFunctionsProvider.resultOf(key)
        }

        // collectResultsOfDynamicChapter(pattern) with a trailing lambda.
        functions.registerTopLevelFunction("collectResultsOfDynamicChapter") {
            val pattern = arguments.requireSingleString()
            // The trailing lambda is not invoked here; it is passed through
            // to the platform together with the pattern.
            val trailing = requireTrailingLambda()
            platformFunctionsProvider.collectResultsOfDynamicChapter(
                pattern,
                trailing,
            )
        }
    }
}
