/*
 * Adds a mapValues instance function for Map receivers. It runs a script trailing lambda once per
 * entry and returns a new map with the same keys, whose values are the lambda results.
 */
package de.dalvorio.mqp.qep.eval.lambda

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.TrailingLambda

/**
 * Provides `Map` specific trailing lambda helpers.
 */
internal object MapLambdas {
    fun register(registry: FunctionRegistry) {
        registry.registerInstanceFunction(Map::class, "mapValues") {
            mapValues(target, requireTrailingLambda())
        }
    }

    private fun mapValues(target: Any?, trailingLambda: TrailingLambda): Any? {
        if (target !is Map<*, *>) {
            throw IllegalArgumentException("target must be a Map")
        }

        // With one lambda variable, the lambda gets a single map holding key and value entries.
        // With two, it gets key and value as separate arguments. Any other count throws.
        return if (trailingLambda.block.variables.size == 1) {
            target.mapValues { (k, v) ->
                trailingLambda.evaluateWith(mapOf("key" to k, "value" to v))
            }
        }  else if (trailingLambda.block.variables.size == 2) {
            target.mapValues { (k, v) ->
                trailingLambda.evaluateWith(k, v)
            }
        } else {
            throw IllegalArgumentException("Expecting either 1 or 2 lambda variables")
        }
    }
}
