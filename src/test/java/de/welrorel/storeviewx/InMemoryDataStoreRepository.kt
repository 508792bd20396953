/*
 * Keeps stored strings in a ConcurrentHashMap. values is public so tests can seed a saved session
 * and check what was persisted.
 */
package de.welrorel.storeviewx

import de.welrorel.storeviewx.persistence.DataStoreRepository
import java.util.concurrent.ConcurrentHashMap

/** Key-value store of the tests. */
class InMemoryDataStoreRepository : DataStoreRepository {
    val values = ConcurrentHashMap<String, String>()
    override suspend fun getString(key: String): String? = values[key]
    override suspend fun putString(key: String, value: String) { values[key] = value }
}
