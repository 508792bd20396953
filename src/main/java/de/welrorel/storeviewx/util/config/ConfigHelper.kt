/*
 * Loads and saves the per-session SessionConfig as a JSON string in DataStoreRepository, read
 * under StoreViewXActivity.sessionId, and publishes each loaded or saved config through the
 * sessionConfig LiveData; setupConfig writes a default config when nothing is stored yet.
 */
package de.welrorel.storeviewx.util.config

import androidx.lifecycle.MutableLiveData
import de.welrorel.storeviewx.StoreViewXActivity
import de.welrorel.storeviewx.models.SessionConfig
import de.welrorel.storeviewx.models.toSaveable
import de.welrorel.storeviewx.persistence.DataStoreRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

class ConfigHelper @Inject constructor(
  private var dataStoreRepository: DataStoreRepository
) {

  val sessionConfig by lazy {
    MutableLiveData<SessionConfig?>()
  }

  fun setConfig(config: SessionConfig?) {
    // postValue lets persistConfig's IO coroutine publish; observers receive the value later on
    // the main thread.
    sessionConfig.postValue(config)
  }

  suspend fun getConfig() : SessionConfig? {
    val sessionId = StoreViewXActivity.sessionId
    return try {
      val configStr = dataStoreRepository.getString(sessionId)
      if (!configStr.isNullOrBlank()) {
        val config: SessionConfig = Json.decodeFromString(configStr)
        setConfig(config)

        config
      } else {
        null
      }
    } catch (e: Exception) {
      // A failed read or malformed JSON gives null without posting anything.
      e.printStackTrace()
      null
    }
  }

  fun persistConfig(config: SessionConfig) {
    // Returns before the write finishes.
    CoroutineScope(Dispatchers.IO).launch {
      val saveable = config.toSaveable()
      dataStoreRepository.putString(
        key = saveable.first,
        value = saveable.second
      )
      setConfig(config)
    }
  }

  suspend fun setupConfig() : Boolean {
    val config = getConfig()
    // A null config over non-blank stored text means the JSON failed to decode, so that text is
    // left in place; a failing read counts as non-blank, so no default is written.
    val nothingStored = config == null && runCatching {
      dataStoreRepository.getString(StoreViewXActivity.sessionId).isNullOrBlank()
    }.getOrDefault(false)
    if (nothingStored) {
      persistConfig(SessionConfig(StoreViewXActivity.sessionId))
      return true
    }
    return false
  }
}
