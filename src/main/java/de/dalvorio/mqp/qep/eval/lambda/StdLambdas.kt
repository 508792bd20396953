/*
 * Adds a let instance function for any receiver, which passes the receiver to the trailing lambda
 * and returns the lambda's result.
 */
package de.dalvorio.mqp.qep.eval.lambda

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.TrailingLambda
import de.dalvorio.mqp.qep.eval.function.support.requireNullOrEmpty

/**
 * Implements standard trailing lambda helpers available for arbitrary receivers.
 */
internal object StdLambdas {

    fun register(registry: FunctionRegistry) {
        registry.registerInstanceFunction(Any::class, "let") {
            val target = this.target
            let(target, arguments, requireTrailingLambda())
        }
    }

    private fun let(target: Any?, arguments: List<Any?>, trailingLambda: TrailingLambda): Any? {
        // let accepts no ordinary call arguments, only the trailing lambda.
        arguments.requireNullOrEmpty()
        return trailingLambda.evaluateWith(target)
    }
}
