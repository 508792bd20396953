/*
 * Exposes GlobalVar get and put, which keep values as JSON strings through the platform functions
 * provider. Put serializes a non-null value with toJsonString and writes it under a string key,
 * and get reads that string back and rebuilds it with fromJsonString. A key with no stored value
 * makes get return null instead of failing, and the properties parameter is not used.
 */
package de.dalvorio.mqp.qep.eval.function.globalvars

import de.dalvorio.mqp.qep.eval.function.FunctionRegistry
import de.dalvorio.mqp.qep.eval.function.support.requireSingleString
import de.dalvorio.mqp.qep.eval.type.TypePropertiesRegistry

/** Registers `GlobalVar` functions delegating to the platform functions provider. */
object GlobalVarFunctions {

    /**
     * @param functionRegistry target registry
     * @param properties unused
     */
    fun register(functionRegistry: FunctionRegistry, properties: TypePropertiesRegistry) {
        functionRegistry.registerStaticFunction("GlobalVar", "get") {
            val key = arguments.requireSingleString()
            val value: String? = platformFunctionsProvider.globalVarRead(key)

            // Only a non-null stored string is deserialized, and any deserialization error is
            // rethrown with the key in its message.
            value?.let {
                try {
                    platformFunctionsProvider.fromJsonString(value)
                } catch (ex: Exception) {
                    throw RuntimeException("Cannot deserialize global var for key=$key", ex)
                }
            }
        }
        functionRegistry.registerStaticFunction("GlobalVar", "put") {
            val key = arguments.run {
                require(isNotEmpty()) { "Arguments list is empty" }
                require(size == 2) { "Expecting exactly two arguments, but got $size" }
                // A null key fails here with a NullPointerException from !!, before the type check
                // runs.
                when (val first = this.first()!!) {
                    is String -> first
                    else -> throw IllegalArgumentException("Expecting a ${String::class}, but got $first")
                }
            }

            // A null value fails the Any check, so put rejects null values.
            val value = arguments.last().run {
                when (this) {
                    is Any -> this
                    else -> throw IllegalArgumentException("Expecting a ${Any::class}, but got $this")
                }
            }
            val serializedValue = try {
                // A null result from toJsonString also throws through !!, and that exception is
                // wrapped below with the key and value.
                platformFunctionsProvider.toJsonString(value)!!
            } catch (ex: Exception) {
                throw RuntimeException("Cannot serialize global var for key=$key with value: $value", ex)
            }
            platformFunctionsProvider.globalVarWrite(key, serializedValue)
        }
    }

}
