package de.welrorel.storeviewx.persistence

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * One DataStore per process for the file, as two instances on one file are not allowed.
 */
private val Context.storeViewXDataStore: DataStore<Preferences> by preferencesDataStore(name = "storeviewx")

/**
 * [DataStoreRepository] over a preferences DataStore.
 */
class DataStoreRepositoryImpl(private val context: Context) : DataStoreRepository {

    override suspend fun getString(key: String): String? =
        context.storeViewXDataStore.data.first()[stringPreferencesKey(key)]

    override suspend fun putString(key: String, value: String) {
        context.storeViewXDataStore.edit { it[stringPreferencesKey(key)] = value }
    }
}
