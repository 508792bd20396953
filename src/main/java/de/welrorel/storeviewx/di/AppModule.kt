/*
 * Wires the app's shared helpers into Hilt's application-wide component. The data store repository
 * is built from the application context, and the config helper is built on that repository, so
 * Hilt resolves the repository first. The cell helper and result manager need no inputs, and the
 * sensor helper needs only the application context.
 */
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
import javax.inject.Singleton

/**
 * Every provider is a singleton, so the activity and the view models share one instance each.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun getDataStoreRepository(@ApplicationContext context: Context): DataStoreRepository {
        return DataStoreRepositoryImpl(context)
    }

    @Provides
    @Singleton
    fun getConfigManager(dataStoreRepository: DataStoreRepository): ConfigHelper {
        // Receives the same repository instance that every other consumer gets, so all config
        // values go through one store.
        return ConfigHelper(dataStoreRepository)
    }

    @Provides
    @Singleton
    fun getCellHelper(): CellHelper {
        return CellHelper()
    }

    @Provides
    @Singleton
    fun getResultManager(): ResultManager {
        return ResultManager()
    }

    @Provides
    @Singleton
    fun getSensorHelper(@ApplicationContext context: Context): SensorHelper {
        return SensorHelper(context)
    }
}
