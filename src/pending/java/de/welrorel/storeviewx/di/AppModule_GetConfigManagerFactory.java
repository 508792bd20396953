/*
 * Builds a ConfigHelper from a DataStoreRepository. On each call, get takes a repository from its
 * provider and passes it to AppModule.INSTANCE.getConfigManager, rejecting a null result. The
 * factory stores nothing, so whether the repository is shared depends on how its provider is
 * scoped.
 */
package de.welrorel.storeviewx.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welrorel.storeviewx.persistence.DataStoreRepository;
import de.welrorel.storeviewx.util.config.ConfigHelper;

import javax.inject.Provider;

public final class AppModule_GetConfigManagerFactory implements Factory<ConfigHelper> {
  private final Provider<DataStoreRepository> dataStoreRepositoryProvider;

  public AppModule_GetConfigManagerFactory(
      Provider<DataStoreRepository> dataStoreRepositoryProvider) {
    this.dataStoreRepositoryProvider = dataStoreRepositoryProvider;
  }

  @Override
  public ConfigHelper get() {
    return getConfigManager(dataStoreRepositoryProvider.get());
  }

  public static AppModule_GetConfigManagerFactory create(
      Provider<DataStoreRepository> dataStoreRepositoryProvider) {
    return new AppModule_GetConfigManagerFactory(dataStoreRepositoryProvider);
  }

  /**
   * Usable without a factory instance when a repository is already at hand; throws
   * NullPointerException if the module returns null.
   */
  public static ConfigHelper getConfigManager(DataStoreRepository dataStoreRepository) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.getConfigManager(dataStoreRepository));
  }
}
