package de.welrorel.storeviewx.persistence

/**
 * Persistent string store of the module; the session configs are kept under their session id.
 */
interface DataStoreRepository {
    suspend fun getString(key: String): String?
    suspend fun putString(key: String, value: String)
}
