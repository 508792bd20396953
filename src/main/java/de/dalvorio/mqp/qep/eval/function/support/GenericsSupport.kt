/*
 * Checks an untyped value's runtime shape before an unchecked cast to a string-keyed map, throwing
 * IllegalArgumentException at the first mismatch. The cast returns the same map instance rather
 * than a copy.
 */
package de.dalvorio.mqp.qep.eval.function.support

fun Any.requireLocalizationMap(): Map<String, String> {
    if (this !is Map<*, *>) {
        throw IllegalArgumentException("Expecting map")
    }

    // An empty map passes; otherwise every key and value must be a String, so a null value throws.
    this.keys.forEach { if (it !is String) throw IllegalArgumentException("Non-string key found in map") }
    this.values.forEach { if (it !is String) throw IllegalArgumentException("Non-string value found in map") }

    @Suppress("UNCHECKED_CAST")
    return this as Map<String, String>
}

fun Any.requireMutableStringKeyMap(): MutableMap<String, Any?> {
    if (this !is MutableMap<*, *>) {
        throw IllegalArgumentException("Expecting mutable map")
    }

    // Values are not checked, so any value, including null, is allowed.
    this.keys.forEach { if (it !is String) throw IllegalArgumentException("Non-string key found in map") }

    @Suppress("UNCHECKED_CAST")
    return this as MutableMap<String, Any?>
}
