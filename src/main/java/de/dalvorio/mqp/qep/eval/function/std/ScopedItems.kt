/*
 * Expands items that carry a "scopes" collection into one copy per known scope, and fills the
 * remaining gaps with defaults. Call processItem for each item first, then processMissingScopes
 * once; the output builds up in result.
 */
package de.dalvorio.mqp.qep.eval.function.std

class ScopedItems(val allScopes: Set<String>) {

    val result: MutableList<Map<String, Any?>> = ArrayList()
    val missingScopes: MutableSet<String> = allScopes.toMutableSet()

    fun processItem(item: Map<String, Any?>) {
        @Suppress("UNCHECKED_CAST")
        val itemScopes = item["scopes"] as Collection<String>
        for (itemScope in itemScopes) {
            if (!allScopes.contains(itemScope)) {
                continue
            }
            val copy = item.toMutableMap()
            copy["scope"] = itemScope
            copy.remove("scopes")
            result.add(copy)
            missingScopes.remove(itemScope)
        }
    }

    /**
     * With scopes {A,B} and one item scoped [A,C], result holds the item for A and a default for
     * B.
     */
    fun processMissingScopes(defaultValue: Map<String, Any?>) {
        for (missingScope in missingScopes) {
            val defaultItem = LinkedHashMap<String, Any?>(defaultValue)
            defaultItem["scope"] = missingScope
            result.add(defaultItem)
        }
    }
}
