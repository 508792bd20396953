/*
 * Resolves named properties of objects at runtime, either by reading a registered Kotlin property
 * reference or by calling a registered function with the object. Plain properties are tried before
 * computed ones.
 */
package de.dalvorio.mqp.qep.eval.type

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

class TypePropertiesRegistry {

    private val simpleProperties: MutableMap<KClass<*>, MutableMap<String, KProperty1<*, *>>> = mutableMapOf()

    private val computableProperties: MutableMap<KClass<*>, MutableMap<String, (Any) -> Any>> = mutableMapOf()

    fun register(type: KClass<*>, properties: Map<String, KProperty1<*, *>>) {
        // Registering the same class again merges the names, and a later entry replaces an earlier
        // one with the same name.
        simpleProperties.getOrPut(type) { mutableMapOf() }.putAll(properties)
    }

    fun registerComputedProperty(type: KClass<*>, properties: Map<String, (Any) -> Any>) {
        computableProperties.getOrPut(type) { mutableMapOf() }.putAll(properties)
    }

    private fun propertiesFor(target: Any): Map<String, KProperty1<*, *>>? {
       // Takes the first registered class, in insertion order, that the target is an instance of,
       // so a name registered only on a later matching class is not found.
       return simpleProperties.entries.firstOrNull { it.key.isInstance(target) }?.value
    }

    private fun computablePropertiesFor(target: Any): Map<String, (Any) -> Any>? {
        return computableProperties.entries.firstOrNull { it.key.isInstance(target) }?.value
    }

    fun hasProperty(target: Any, propertyName: String): Boolean {
        return propertiesFor(target)?.containsKey(propertyName) == true ||
                computablePropertiesFor(target)?.containsKey(propertyName) == true
    }

    operator fun get(target: Any, propertyName: String): Any? {
        @Suppress("UNCHECKED_CAST")
        val property = propertiesFor(target)?.get(propertyName) as? KProperty1<Any, *>
        if (property != null) {
            return property.get(target)
        }
        // Returns null when neither matching map holds the name.
        return computablePropertiesFor(target)?.get(propertyName)?.invoke(target)
    }

}
