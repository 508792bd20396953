/*
 * Exposes Kotlin maps to the expression evaluator. It registers instance functions on Map
 * receivers, registers the static Map.of through TopLevelMapFunctions, and registers keys and
 * values as properties. Each handler first checks that the receiver is a map and then checks the
 * argument count, throwing IllegalArgumentException from require when either check fails.
 */
package de.dalvorio.mqp.qep.eval.function.collection

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireNullOrEmpty
import de.dalvorio.mqp.qep.eval.function.support.requireSingle
import de.dalvorio.mqp.qep.eval.function.support.requireMutableStringKeyMap
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

object MapFunctions {
    fun register(functions: FunctionRegistry, properties: TypePropertiesRegistry) {
        TopLevelMapFunctions.register(functions)

        // Each call gets the receiver as target and the call arguments as arguments.
        functions.registerInstanceFunction(Map::class, "containsKey") { containsKey(target, arguments) }
        functions.registerInstanceFunction(Map::class, "containsValue") { containsValue(target, arguments) }
        functions.registerInstanceFunction(Map::class, "get") { get(target, arguments) }
        functions.registerInstanceFunction(Map::class, "isEmpty") { isEmpty(target, arguments) }
        functions.registerInstanceFunction(Map::class, "toMutableMap") { toMutableMap(target, arguments) }
        functions.registerInstanceFunction(Map::class, "put") { put(target, arguments) }

        // keys and values are read as properties, without a call, so they take no arguments.
        properties.register(
            Map::class, mapOf(
                "keys" to Map<*, *>::keys,
                "values" to Map<*, *>::values
            )
        )

    }

    private fun containsKey(target: Any?, args: List<Any?>): Boolean {
        require(target is Map<*, *>) { "target must be a map" }
        return target.containsKey(args.requireSingle())
    }

    private fun containsValue(target: Any?, args: List<Any?>): Boolean {
        require(target is Map<*, *>) { "target must be a map" }
        return target.containsValue(args.requireSingle())
    }

    private fun get(target: Any?, args: List<Any?>): Any? {
        require(target is Map<*, *>) { "target must be a map" }
        // A missing key and a key mapped to null both give null.
        return target[args.requireSingle()]
    }

    private fun isEmpty(target: Any?, args: List<Any?>): Any? {
        require(target is Map<*, *>) { "target must be a map" }
        args.requireNullOrEmpty()
        return target.isEmpty()
    }

    private fun toMutableMap(target: Any?, args: List<Any?>): Any? {
        require(target is Map<*, *>) { "target must be a map" }
        args.requireNullOrEmpty()
        return target.toMutableMap()
    }

    private fun put(target: Any?, args: List<Any?>): Any? {
        // A null receiver skips the mutable-map check, and put then returns null without storing
        // anything.
        val targetMap = target?.requireMutableStringKeyMap()

        require(!args.isNullOrEmpty()) { "Arguments list is empty" }

        // One argument stores a null value under that key: put("a") maps "a" to null, while
        // put("a", 1) maps "a" to 1.
        val keyValue: Pair<String, Any?> = when (args.size) {
            1 -> Pair(args.first().requireString(), null)
            2 -> Pair(args.first().requireString(), args.last())
            else -> throw IllegalArgumentException("Expecting one or two arguments but got ${args.size}")
        }

        // Returns the value previously stored under the key, or null if there was none.
        return targetMap?.put(keyValue.first, keyValue.second)
    }

    // The key argument must be a non-null String
    private fun Any?.requireString(): String {
        // A null key fails here with NullPointerException before the type check runs.
        val value = this!!
        require(value is String) { "Expecting a ${String::class}, but got $value" }
        return value
    }
}
