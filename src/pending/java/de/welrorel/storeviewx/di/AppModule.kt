package de.welrorel.storeviewx.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import de.welrorel.storeviewx.persistence.DataStoreRepository
import de.welrorel.storeviewx.persistence.DataStoreRepositoryImpl
import de.welrorel.storeviewx.util.cells.CellHelper
import de.welrorel.storeviewx.util.config.ConfigHelper
import de.welrorel.storeviewx.util.result.ResultManager
import de.welrorel.storeviewx.util.sensors.SensorHelper

/**
 * Installed in SingletonComponent, yet no provider is scoped, so each injection point gets a fresh
 * instance, not a shared one.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    fun getDataStoreRepository(@ApplicationContext context: Context): DataStoreRepository {
        return DataStoreRepositoryImpl(context)
    }

    @Provides
    fun getConfigManager(dataStoreRepository: DataStoreRepository): ConfigHelper {
        return ConfigHelper(dataStoreRepository)
    }

    @Provides
    fun getCellHelper(): CellHelper {
        return CellHelper()
    }

    @Provides
    fun getResultManager(): ResultManager {
        return ResultManager()
    }

    @Provides
    fun getSensorHelper(@ApplicationContext context: Context): SensorHelper {
        return SensorHelper(context)
    }
}
