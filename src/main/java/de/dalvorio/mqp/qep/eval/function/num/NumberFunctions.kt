/*
 * Registers `round` and `toInt` as instance functions on any Number target. Each registered lambda
 * hands its `target` and `arguments` to a private extension that checks the target is a Number and
 * then validates the arguments itself.
 */
package de.dalvorio.mqp.qep.eval.function.num

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireNullOrEmpty
import de.dalvorio.mqp.qep.eval.function.support.requireSingleInteger
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

object NumberFunctions {

    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {
        functions.registerInstanceFunction(Number::class, "round") {
            target.round(arguments)
        }

        functions.registerInstanceFunction(Number::class, "toInt") {
            target.toInt(arguments)
        }
    }

    private fun Any?.round(arguments: List<Any?>): Number {
        require(this is Number) { "target must be a number" }

        // Non-floating numbers such as Int or Long come back unchanged, and their arguments are
        // never read.
        return when (this) {
            is Double, is Float -> {
                // Rounds to the requested number of decimal places, half to even.
                val decimals = arguments.requireSingleInteger()
                // Builds 10^decimals by repeated multiplication. A zero or negative count leaves
                // the range empty, so the multiplier stays 1.0 and the value rounds to a whole
                // number.
                val multiplier = (0 until decimals).fold(1.0) { acc, _ -> acc * 10.0 }
                // Example: 1.25 with 1 decimal gives 12.5, which rounds half to even to 12.0, then
                // divides back to 1.2.
                val rounded   = kotlin.math.round(this.toDouble() * multiplier) / multiplier
                rounded
            }

            else -> this
        }
    }

    private fun Any?.toInt(arguments: List<Any?>): Int {
        require(this is Number) { "target must be a number" }

        arguments.requireNullOrEmpty()

        // Calls the member Number.toInt, which wins over this extension, so there is no recursion.
        // A Double truncates toward zero, so -2.7 gives -2.
        return this.toInt()
    }
}
